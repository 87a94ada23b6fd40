/*
 * Swing action that calls undo on the history of the owning view's school registry when its bound
 * key fires.
 */
package no.torteno.omni.display;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UndoAction extends AbstractAction
{
    final OmniPanel owner;

    UndoAction(OmniPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        owner.owner.echoData.getHistory().undo();
    }
}
