/*
 * Shows one trigger's name, type, ordered actions and ordered rules, and lets the user reorder or
 * remove actions and rules and choose whether the trigger sits on the knowledge base's launch
 * list. The constructor copies the trigger's non-null actions and rules into two list models. The
 * move and remove handlers edit only those models and set a per-list changed flag. Nothing reaches
 * the trigger until Ok, whose handler rebuilds each flagged list from its model, makes launch-list
 * membership match the check box, marks a KbFrame parent dirty where something changed, and
 * disposes the dialog; Cancel or closing the window disposes without writing back.
 */
package ezkb;

import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Extends JDialog so the parent frame and modality come straight from the constructor arguments;
 * the parent is also kept for the KbFrame checks.
 */
public class TriggerDetailedViewDialog extends javax.swing.JDialog 
{
    /**
     * The trigger being viewed; only the Ok handler overwrites its actions and rules lists.
     */
    Trigger trigger;
    /**
     * Working copy of the action order shown in the list; the move and remove handlers edit this
     * model, never trigger.actions directly.
     */
    DefaultListModel triggerActionsListModel = new DefaultListModel();
    /**
     * Working copy of the rule order shown in the list; edited in place of trigger.rules until Ok
     * is pressed.
     */
    DefaultListModel triggerRulesListModel = new DefaultListModel();
    /**
     * Set by any action move or removal; while false the Ok handler leaves trigger.actions exactly
     * as it was.
     */
    boolean actionOrderChanged;
    /**
     * Set by any rule move or removal; while false the Ok handler leaves trigger.rules exactly as
     * it was.
     */
    boolean ruleOrderChanged;
    /**
     * Parent window. Launch-list updates and dirty marking happen only when it is a KbFrame, so
     * under a plain frame the dialog edits the trigger alone.
     */
    Frame frame;

    /**
     * Fills the dialog from t, which must be non-null because its name, type and lists are read
     * directly. initComponents runs first because every widget used below is created there.
     */
    public TriggerDetailedViewDialog(java.awt.Frame parent, boolean modal, Trigger t)
    {
        super(parent, modal);
        setTitle("Trigger Detailed View");
        initComponents();
        setLocation(100, 100);
        setLocationRelativeTo(parent);
        trigger = t;
        frame = parent;
        // Pre-ticks the check box when the trigger is already on the launch list, so pressing Ok
        // without touching the box keeps membership unchanged.
        if (frame instanceof KbFrame)
        {
            KbFrame mframe = (KbFrame)frame;
            if (mframe.kb.launchListContains(t))
            {
                launchOnOpenKBCheckBox.setSelected(true);
            }
        }
        triggerActionsList.setModel(triggerActionsListModel);
        triggerRulesList.setModel(triggerRulesListModel);
        triggerNameTextField.setText(t.name);
        triggerTypeTextField.setText(t.type.toString());
        // Null entries are skipped, so the model can be shorter than t.actions: for example, [A,
        // null, B] shows as [A, B], and once the order changes Ok writes back [A, B].
        if (t.hasActions())
        {
            for (int i=0; i<t.actions.size(); i++)
            {
                KbAction action = t.actions.get(i);
                if (action != null) triggerActionsListModel.addElement(action);
            }
        }
        // Rules are copied the same way, also skipping nulls.
        if (t.hasRules())
        {
            for (int i=0; i<t.rules.size(); i++)
            {
                Rule rule = t.rules.get(i);
                if (rule != null) triggerRulesListModel.addElement(rule);
            }
        }
        // Startup triggers get a disabled check box, but its selected state is still applied when
        // Ok is pressed.
        if (t.type == Trigger.TriggerType.STARTUP)
        {
            launchOnOpenKBCheckBox.setEnabled(false);
        }
    }

    
    /**
     * Creates every widget, wires each button to its handler and lays out the content with
     * GroupLayout. The widget fields are null until this runs. Each component appears in both the
     * horizontal and the vertical group, as GroupLayout requires.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        triggerNameTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        triggerTypeTextField = new javax.swing.JTextField();
        ActionPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        triggerActionsList = new javax.swing.JList();
        moveDownTriggerActionButton = new javax.swing.JButton();
        moveUpTriggerActionButton = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        removeActionButton = new javax.swing.JButton();
        RulePanel = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        triggerRulesList = new javax.swing.JList();
        jLabel5 = new javax.swing.JLabel();
        moveUpTriggerRuleButton = new javax.swing.JButton();
        moveDownTriggerRuleButton = new javax.swing.JButton();
        removeRuleButton = new javax.swing.JButton();
        statusTextField = new javax.swing.JTextField();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        launchOnOpenKBCheckBox = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setFont(new java.awt.Font("Times New Roman", java.awt.Font.BOLD, 14));
        jLabel1.setText("Trigger Details");

        jLabel2.setText("Name:");

        // Name and type are display only; the dialog offers no way to edit them.
        triggerNameTextField.setEditable(false);

        jLabel3.setText("Type:");

        triggerTypeTextField.setEditable(false);

        ActionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Order Of Action Execution"));

        // Single selection lets the handlers treat getSelectedIndex as the one item to move or
        // remove.
        triggerActionsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(triggerActionsList);

        moveDownTriggerActionButton.setText("Move Down");
        moveDownTriggerActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveDownTriggerActionButtonActionPerformed(evt);
            }
        });

        moveUpTriggerActionButton.setText("Move Up");
        moveUpTriggerActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveUpTriggerActionButtonActionPerformed(evt);
            }
        });

        jLabel4.setFont(new java.awt.Font("Times New Roman", java.awt.Font.BOLD, 14));
        jLabel4.setText("Actions");

        removeActionButton.setText("Remove");
        removeActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeActionButtonActionPerformed(evt);
            }
        });

        // Action panel places the label, the scrollable list and a column of the three action
        // buttons side by side; vertically the list is fixed at 98 pixels.
        GroupLayout ActionPanelLayout = new GroupLayout(ActionPanel);
        ActionPanel.setLayout(ActionPanelLayout);
        ActionPanelLayout.setHorizontalGroup(
            ActionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, ActionPanelLayout.createSequentialGroup()
                .addGap(31, 31, 31)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(ActionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(moveUpTriggerActionButton)
                    .addComponent(moveDownTriggerActionButton)
                    .addComponent(removeActionButton))
                .addGap(36, 36, 36))
        );
        ActionPanelLayout.setVerticalGroup(
            ActionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, ActionPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(ActionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(ActionPanelLayout.createSequentialGroup()
                        .addComponent(moveUpTriggerActionButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(moveDownTriggerActionButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeActionButton))
                    .addComponent(jLabel4)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Rule panel mirrors the action panel with its own list and three buttons.
        RulePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Order of Rule Execution"));

        triggerRulesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(triggerRulesList);

        jLabel5.setFont(new java.awt.Font("Times New Roman", java.awt.Font.BOLD, 14));
        jLabel5.setText("Rules");

        moveUpTriggerRuleButton.setText("Move Up");
        moveUpTriggerRuleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveUpTriggerRuleButtonActionPerformed(evt);
            }
        });

        moveDownTriggerRuleButton.setText("Move Down");
        moveDownTriggerRuleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveDownTriggerRuleButtonActionPerformed(evt);
            }
        });

        removeRuleButton.setText("Remove");
        removeRuleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeRuleButtonActionPerformed(evt);
            }
        });

        GroupLayout RulePanelLayout = new GroupLayout(RulePanel);
        RulePanel.setLayout(RulePanelLayout);
        RulePanelLayout.setHorizontalGroup(
            RulePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(RulePanelLayout.createSequentialGroup()
                .addGap(37, 37, 37)
                .addComponent(jLabel5)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(RulePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(moveUpTriggerRuleButton)
                    .addComponent(moveDownTriggerRuleButton)
                    .addComponent(removeRuleButton))
                .addGap(32, 32, 32))
        );
        // Unlike the action list, the rule list starts at 110 pixels high and may grow vertically
        // without limit.
        RulePanelLayout.setVerticalGroup(
            RulePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(RulePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(RulePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                    .addGroup(RulePanelLayout.createSequentialGroup()
                        .addComponent(moveUpTriggerRuleButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(moveDownTriggerRuleButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeRuleButton))
                    .addComponent(jLabel5))
                .addContainerGap())
        );

        // Read-only line where the handlers report why a request was refused.
        statusTextField.setEditable(false);
        statusTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statusTextFieldActionPerformed(evt);
            }
        });

        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        launchOnOpenKBCheckBox.setText("Launch On Opening This KB?");

        // Content pane stacks, from top to bottom: the title, the name and type rows, the check
        // box, the action panel, the rule panel, the Ok/Cancel row and the status line.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(214, 214, 214)
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(229, 229, 229)
                        .addComponent(jLabel1))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(launchOnOpenKBCheckBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 362, Short.MAX_VALUE))
                            .addComponent(triggerTypeTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 523, Short.MAX_VALUE)
                            .addComponent(triggerNameTextField, GroupLayout.DEFAULT_SIZE, 523, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(RulePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(ActionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(statusTextField, GroupLayout.DEFAULT_SIZE, 558, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(triggerNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(triggerTypeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(launchOnOpenKBCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
                .addComponent(ActionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(RulePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5))
        );

        // pack sizes the dialog to the preferred sizes set above before the constructor positions
        // it relative to the parent.
        pack();
    }

    /**
     * Swaps the selected action with the one below it and moves the selection along, so repeated
     * clicks walk the same action down: [A, B, C] with B at index 1 becomes [A, C, B] with index 2
     * selected.
     */
    private void moveDownTriggerActionButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (!triggerActionsList.isSelectionEmpty()) // An action name must be selected to move it up or down.
        {
            // With a single action there is nothing to swap, so this case is reported before the
            // index is checked.
            if (triggerActionsListModel.size() > 1)
            {
                int idx = triggerActionsList.getSelectedIndex();
                // The last index is refused because idx+1 would fall past the end of the model.
                if (idx != triggerActionsListModel.size() - 1) // Can't move down past the last element in the list
                {
                    KbAction selected = (KbAction)triggerActionsListModel.get(idx);
                    KbAction belowSelected = (KbAction)triggerActionsListModel.get(idx+1);
                    triggerActionsListModel.setElementAt(selected, idx+1);
                    triggerActionsListModel.setElementAt(belowSelected, idx);
                    // Reselecting the new index keeps the moved action highlighted for the next
                    // click.
                    triggerActionsList.setSelectedIndex(idx+1);
                    // Flags the list so that Ok rebuilds trigger.actions from the model.
                    actionOrderChanged = true;
                }
                else
                {
                    statusTextField.setText("Action is already at the bottom of the list.");
                }
            }
            else
            {
                statusTextField.setText("There is only one action so you cannot move up or down.");
            }
        }
        else
        {
            statusTextField.setText("Action name must be selected in the actions list to move it up or down.");
        }
    }

    /**
     * Drops the selected action from the model only. The trigger loses it when Ok rebuilds
     * trigger.actions, and Cancel keeps it.
     */
    private void removeActionButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (!triggerActionsList.isSelectionEmpty()) // An action name must be selected.
        {
            int actionIdx = triggerActionsList.getSelectedIndex();
            triggerActionsListModel.remove(actionIdx);
            // Removal counts as an order change, which is what makes Ok write the shorter list
            // back.
            actionOrderChanged = true;
        }
        else
        {
            statusTextField.setText("Must select an Action to remove it.");
        }
    }

    private void statusTextFieldActionPerformed(java.awt.event.ActionEvent evt) 
    {
    }

    /**
     * Commits the edits. Each list whose flag is set is rebuilt from its model in display order,
     * then launch-list membership is made to match the check box, and the dialog is disposed. The
     * frame is marked dirty only where something actually changed, so Ok with no edits leaves it
     * untouched.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (actionOrderChanged || ruleOrderChanged) 
        {
            if (actionOrderChanged) 
            {
                // Clearing first and then appending from index 0 makes trigger.actions equal the
                // model exactly, in both order and length.
                trigger.actions.clear();
                for (int i=0; i<triggerActionsListModel.size(); i++) 
                {
                    KbAction action = (KbAction)triggerActionsListModel.get(i);
                    trigger.actions.add(action);
                }
                if (frame instanceof KbFrame) 
                {
                    ((KbFrame)frame).setDirty(true);
                }
            }
            if (ruleOrderChanged) 
            {
                // Same rebuild for rules: after this, trigger.rules holds the model's rules in
                // displayed order.
                trigger.rules.clear();
                for (int i=0; i<triggerRulesListModel.size(); i++) 
                {
                    Rule rule = (Rule)triggerRulesListModel.get(i);
                    trigger.rules.add(rule);
                }
                if (frame instanceof KbFrame) 
                {
                    ((KbFrame)frame).setDirty(true);
                }
            }
        }
        // Adds only when missing and removes only when present, so no duplicate entry is created
        // and dirty is not set when membership is already right.
        if (launchOnOpenKBCheckBox.isSelected()) 
        {
            if (frame instanceof KbFrame) 
            {
                KbFrame mframe = (KbFrame)frame;
                if (!mframe.kb.launchListContains(trigger)) 
                {
                    mframe.kb.addToLaunchList(trigger);
                    mframe.setDirty(true);
                }
            }
        }
        else 
        {
            if (frame instanceof KbFrame) 
            {
                KbFrame mframe = (KbFrame)frame;
                if (mframe.kb.launchListContains(trigger)) 
                {
                    mframe.kb.removeFromLaunchList(trigger);
                    mframe.setDirty(true);
                }
            }
        }
        this.dispose();
    }

    /**
     * Mirror of the move-down handler that swaps with the element above: [A, B, C] with C at index
     * 2 becomes [A, C, B] with index 1 selected.
     */
    private void moveUpTriggerActionButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (!triggerActionsList.isSelectionEmpty()) // An action name must be selected to move it up or down.
        {
            if (triggerActionsListModel.size() > 1) 
            {
                int idx = triggerActionsList.getSelectedIndex();
                // Index 0 is refused because idx-1 would be -1.
                if (idx != 0)   // Can't move an action up if it's the first action in list.
                {
                    KbAction selected = (KbAction)triggerActionsListModel.get(idx);
                    KbAction aboveSelected = (KbAction)triggerActionsListModel.get(idx-1);
                    triggerActionsListModel.setElementAt(selected, idx-1);
                    triggerActionsListModel.setElementAt(aboveSelected, idx);
                    triggerActionsList.setSelectedIndex(idx-1);
                    actionOrderChanged = true;
                }
                else 
                {
                    statusTextField.setText("Action is already at the top of the list.");
                }
            }
            else 
            {
                statusTextField.setText("There is only one action so you cannot move up or down.");
            }
        }
        else
        {
            statusTextField.setText("Action name must be selected in the Action list to move it up or down.");
        }
    }

    /**
     * Disposes without touching the trigger or the knowledge base, so every move and removal made
     * in the dialog is discarded.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        this.dispose();
    }

    /**
     * Same swap as for actions, applied to the rules model: the selected rule trades places with
     * the next one and ruleOrderChanged is set.
     */
    private void moveDownTriggerRuleButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (!triggerRulesList.isSelectionEmpty()) // A rule name must be selected to move it up or down.
        {
            if (triggerRulesListModel.size() > 1)
            {
                int idx = triggerRulesList.getSelectedIndex();
                // The last index is refused because idx+1 would fall past the end of the model.
                if (idx != triggerRulesListModel.size() - 1) // Can't move down past the last element in the list
                {
                    Rule selected = (Rule)triggerRulesListModel.get(idx);
                    Rule belowSelected = (Rule)triggerRulesListModel.get(idx+1);
                    triggerRulesListModel.setElementAt(selected, idx+1);
                    triggerRulesListModel.setElementAt(belowSelected, idx);
                    triggerRulesList.setSelectedIndex(idx+1);
                    ruleOrderChanged = true;
                }
                else
                {
                    statusTextField.setText("Rule is already at the bottom of the list.");
                }
            }
            else
            {
                statusTextField.setText("There is only one rule so you cannot move up or down.");
            }
        }
        else
        {
            statusTextField.setText("Rule name must be selected in the actions list to move it up or down.");
        }
    }

    /**
     * Same upward swap as for actions, applied to the rules model and ruleOrderChanged.
     */
    private void moveUpTriggerRuleButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (!triggerRulesList.isSelectionEmpty()) // A rule name must be selected to move it up or down.
        {
            if (triggerRulesListModel.size() > 1) 
            {
                int idx = triggerRulesList.getSelectedIndex();
                // Index 0 is refused because idx-1 would be -1.
                if (idx != 0)   // Can't move a rule up if it's the first rule in list.
                {
                    Rule selected = (Rule)triggerRulesListModel.get(idx);
                    Rule aboveSelected = (Rule)triggerRulesListModel.get(idx-1);
                    triggerRulesListModel.setElementAt(selected, idx-1);
                    triggerRulesListModel.setElementAt(aboveSelected, idx);
                    triggerRulesList.setSelectedIndex(idx-1);
                    ruleOrderChanged = true;
                }
                else 
                {
                    statusTextField.setText("Action is already at the top of the list.");
                }
            }
            else 
            {
                statusTextField.setText("There is only one action so you cannot move up or down.");
            }
        }
        else
        {
            statusTextField.setText("Action name must be selected in the Action list to move it up or down.");
        }
    }

    /**
     * Removes the selected rule from the model only; trigger.rules changes only when Ok is
     * pressed.
     */
    private void removeRuleButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (!triggerRulesList.isSelectionEmpty()) // A rule must be selected.
        {
            int actionIdx = triggerRulesList.getSelectedIndex();
            triggerRulesListModel.remove(actionIdx);
            ruleOrderChanged = true;
        }
        else
        {
            statusTextField.setText("Must select a Rule to remove it.");
        }
    }


    /**
     * Opens the dialog on a fresh Trigger under a plain JFrame on the event dispatch thread.
     * Because that frame is not a KbFrame, the launch list and dirty flag are never touched, and
     * closing the window ends the process.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                TriggerDetailedViewDialog dialog = new TriggerDetailedViewDialog(new javax.swing.JFrame(), true, new Trigger("New Trigger"));
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Widgets created in initComponents and referenced by the constructor and handlers.
     */
    private javax.swing.JPanel ActionPanel;
    private javax.swing.JPanel RulePanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JCheckBox launchOnOpenKBCheckBox;
    private javax.swing.JButton moveDownTriggerActionButton;
    private javax.swing.JButton moveDownTriggerRuleButton;
    private javax.swing.JButton moveUpTriggerActionButton;
    private javax.swing.JButton moveUpTriggerRuleButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton removeActionButton;
    private javax.swing.JButton removeRuleButton;
    private javax.swing.JTextField statusTextField;
    private javax.swing.JList triggerActionsList;
    private javax.swing.JTextField triggerNameTextField;
    private javax.swing.JList triggerRulesList;
    private javax.swing.JTextField triggerTypeTextField;

}
