/*
 * Carries a knowledge-base change to listeners: the source object, the knowledge base, which kind
 * of addition, and the added item.
 */
package ezkb;

import java.util.EventObject;

public class KbEvent extends EventObject
{
	public static enum KnowledgeBaseEventType {ADD_FACT, ADD_THING, ADD_THINGTYPE};
	
	KnowledgeBaseEventType eventType;
	KnowledgeBase eventKb;
	Object eventParam;

	public KbEvent(Object source, KnowledgeBase kb, KnowledgeBaseEventType type, Object param)
	{
		super(source);
		eventKb = kb;
		eventType = type;
		eventParam = param;
	}
}
