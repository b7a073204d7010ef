/*
 * Runs trigger work on its own thread in one of two modes, chosen by the constructor. Given a
 * Trigger, it executes that trigger and can show its reply message. Given only a type, it walks
 * every trigger in the knowledge base with that type, running their actions and firing their rules
 * through the KbFrame while counting the rules. run wraps execute and logs any exception at SEVERE
 * level.
 */
package ezkb;

import java.util.logging.Level;

import javax.swing.JOptionPane;

public class TriggerRunner extends Thread {
    KbFrame           mframe;
    Trigger.TriggerType  type;
    /**
     * Counts rules fired in type mode only; single-trigger mode leaves it at 0.
     */
    int               rulesFired;
    KnowledgeBase     kb;
    boolean displayDialog;
    Trigger trigger;

    public int getRulesFired() { return this.rulesFired; }
    
    /**
     * Type mode: trigger stays null, so execute scans the knowledge base for triggers of this
     * type.
     */
    public TriggerRunner(KbFrame parent, Trigger.TriggerType type, KnowledgeBase kBase, boolean displayDialog) {
        mframe = parent;
        this.type   = type;
        rulesFired  = 0;
        kb          = kBase;
        this.displayDialog = displayDialog;
    }

    /**
     * Single-trigger mode: the type is copied from t, but execute runs t alone.
     */
    public TriggerRunner(KbFrame parent, Trigger t, KnowledgeBase kBase, boolean displayDialog) {
        mframe = parent;
        type   = t.type;
        rulesFired  = 0;
        kb          = kBase;
        this.trigger = t;
        this.displayDialog = displayDialog;
    }

    public void setDisplayDialog(boolean b) { displayDialog = b; }

    @Override
    public void run() {
        try
        {
            execute();
        }
        catch(Exception e)
        {
            KbFrame.logger.log(Level.SEVERE, e.toString());
        }
    }

    /**
     * Called by run on the runner's thread, or directly by a caller. A failing action is logged
     * and the next action still runs, but an exception from firing a rule leaves this method and
     * stops the remaining rules and triggers.
     */
    public void execute() throws Exception{
        if (trigger != null) 
        {
            trigger.execute();
            String sReplyMessage = trigger.getReplyMessage();
            // A dialog appears only for a non-empty reply and only when displayDialog is set.
            if (sReplyMessage != null && sReplyMessage.length() > 0) 
            {
                if (displayDialog)
                {
                    JOptionPane.showMessageDialog(
                            mframe,
                            sReplyMessage);
                }
            }
        }
        else 
        {
            if (kb.triggersSize() > 0) 
            {
                for (int i=0; i<kb.triggersSize(); i++) 
                {
                    Trigger trigger = kb.getTrigger(i);
                    if (trigger.type == type) 
                    {
                        if (trigger.hasActions()) 
                        {
                            for (int j=0; j<trigger.actions.size(); j++) 
                            {
                                KbAction a = trigger.actions.get(j);
                                try
                                {
                                    a.execute();
                                }
                                catch(Exception e)
                                {
                                    KbFrame.logger.log(Level.SEVERE, e.toString());
                                }
                            }
                        }
                        if (trigger.hasRules()) {
                            for (int j=0; j<trigger.rules.size(); j++) 
                            {
                                Rule r = trigger.rules.get(j);
                                mframe.fire(r);
                                rulesFired++;
                            }
                        }
                    }
                }
            }
            // The total spans all matching triggers: two triggers with 2 and 3 rules give "5 rules
            // fired."
            if (displayDialog && rulesFired > 0)
            {
                JOptionPane.showMessageDialog(
                        mframe,
                        "" + rulesFired + " rules fired.");
            }
        }
    }
    
}
