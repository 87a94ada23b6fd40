/*
 * Connects a render context and a sample selector to the view handlers of the selected school's
 * sections. When the context reports a change, the alpha curve is applied into a 1024-int buffer
 * and every handler is asked to update from this view. Choosing a different school triggers the
 * same update. The changed and regrowing flags are true only while those updates run, so handlers
 * can read them to tell why they were called.
 */
package no.torteno.promus.lsss.school;

import java.nio.IntBuffer;

import no.torteno.korona.data.record.Header;
import no.torteno.korona.graphics.ColorGraphic;
import no.torteno.korona.graphics.Graphic;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.pick.PingViewModule;
import no.torteno.promus.lsss.project.render.RenderContext;
import no.torteno.promus.lsss.session.SampleSelector;

import org.jetbrains.annotations.Nullable;

public class PingView {

    private final SampleSelector dataSource;
    private final RenderContext dataView;
    private final IntBuffer buffer = IntBuffer.allocate(1024);

    @Nullable
    private School selection;
    private boolean regrowing;
    private boolean changed;

    public PingView(SampleSelector dataSource, RenderContext dataView) {
        this.dataSource = dataSource;
        this.dataView = dataView;
        // Registered before the first refresh so later context changes also reach the handlers; at
        // construction no school is selected, so only the buffer is filled.
        this.dataView.getChanged().addListener(this::refreshFromData);
        this.refreshFromData();
    }

    public void setSelection(School s) {
        // s must not be null; setting the same school again still notifies the handlers, but with
        // changed false.
        if (!s.equals(this.selection)) {
            this.changed = true;
        }
        this.selection = s;
        this.notifyPings();
        this.changed = false;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public boolean isRegrowing() {
        return this.regrowing;
    }

    public IntBuffer getBuffer() {
        return this.buffer;
    }

    public RenderContext getDataView() {
        return this.dataView;
    }

    private void refreshFromData() {
        Graphic dataView = this.dataView.getGraphics();
        // Other graphic types leave the buffer untouched and notify no handler.
        if (dataView instanceof ColorGraphic) {
            PingViewModule.applyOpacity((ColorGraphic) dataView, this.dataView.getAlphaCurve(),
                this.buffer.array());
            this.regrowing = true;
            this.notifyPings();
            this.regrowing = false;
        }
    }

    private void notifyPings() {
        if (this.selection == null) {
            return;
        }
        Header curHeader = this.dataSource.getCurrent();
        if (curHeader == null) {
            return;
        }

        // Only the per-ping sections for the current header's time are updated, while the
        // school-wide renderers are updated in every case.
        PerPing pd = this.selection.getEntryFor(curHeader.getTime());
        if (pd != null) {
            for (StatefulSection t : pd.refreshFromData()) {
                t.getViewHandler().update(this);
            }
        }

        for (Renderer r : this.selection.getProcessorContext().refreshFromData()) {
            r.getViewHandler().update(this);
        }

    }
}
