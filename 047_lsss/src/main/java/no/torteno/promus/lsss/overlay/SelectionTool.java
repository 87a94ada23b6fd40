/*
 * Map tool for choosing morphology schools by clicking their outlines. createPainter builds a
 * screen outline for every school and every selected school, using each school's SchoolGrid
 * renderer. SelectionPainter.select stores the school under the selection rectangle in the
 * selected field, and onClick applies it to the SchoolManager. A Ctrl-click toggles that school in
 * the selection; a plain click makes it the selected school. The map redraws when the view or the
 * school list or selection changes, and rebuilds once a school change reports 100 percent
 * progress.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.display.Painter;
import no.torteno.lsss.display.ToolContext;
import no.torteno.lsss.display.map.MapLayer;
import no.torteno.lsss.display.map.tools.MapTool;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.school.AspectEvent;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.morphology.SchoolGrid;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.tools.events.Listener;
import no.torteno.tools.events.ListenerRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * selector for the morphology school selection.
 *
 */
public class SelectionTool extends MapTool
{
    /**
     * Package-visible so SelectionPainter can read the focused and selected schools from it.
     */
    SchoolManager selectionModel;
    /**
     * Written by SelectionPainter.select and cleared by reset or by a selection that hits nothing.
     */
    @Nullable School selected;

    public SelectionTool(ToolContext dame,
                         MapLayer layer)
    {
        super(dame, layer);
        PromusModule ext = getExtension(PromusModule.class);
        ProjectContext mappingModel = ext.getState();
        selectionModel = mappingModel.getSchools();

    }

    @Override
    protected void registerListeners(ListenerRegistry obs)
    {
        obs.listen(getRedraw(),
              getMapView().getViewChanged(),
              selectionModel.getSelectionChanged(),
              selectionModel.getSchoolsReplaced(),
              selectionModel.getSchoolsAdded(), selectionModel.getSchoolsRemoved());
        // Rebuilds only when progress reaches 100 percent, so a school still being worked on is
        // not redrawn at each step.
        obs.listen(selectionModel.getSchoolChanged(),
                    (Listener) wrapListener(evt ->
                      {
                          if (((AspectEvent) evt).getProgressPercent()==100)
                          {
                              rebuild();
                          }
                      }));
    }

    @Override
    protected void reset()
    {
        selected = null;
    }

    @Override
    public void activateCursor(boolean active)
    {
        if (active)
            setToolCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void onClick(MouseEvent e)
    {
        // Reads the field once, so the null check and its use see the same school.
        School sel = selected;
        if (sel!=null)
        {
            // A Ctrl-click changes only this school's membership in the selection; a plain click
            // makes it the selected school.
            if (e.isControlDown())
                selectionModel.toggleSelection(Collections.singletonList(sel));
            else
                selectionModel.setSelectedSchool(sel);
        }
    }

    @Override
    protected Painter createPainter()
    {
        List<SelectionItem> ret = new ArrayList<>();
        List<School> schools = selectionModel.getSchools();
        Set<School> selected
                = selectionModel.getSelectedSchools();
        // The set merges all schools with the selected ones, so a school in both gets only one
        // outline; the order of a HashSet is not defined, so drawing order can vary.
        Set<School> worklist=new HashSet<>(schools);
        worklist.addAll(selected);
        // draw all and selected schools
        for (School sch: worklist)
        {
            SchoolGrid model
                    = sch.getProcessorContext()
                      .get(SchoolGrid.class);
            // Outlines use the current map mapping, so view changes need a new painter; a school
            // with no outline is neither drawn nor selectable.
            Path2D outline = model.getRenderer().outline(getMapView().getMapping());
            if (outline!=null)
                ret.add(new SelectionItem(sch, outline));
        }
        return new SelectionPainter(this, ret);
    }
}
