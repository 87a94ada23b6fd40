/*
 * Builds the data for PingRenderer's school overlay. This is a byte texture with one value per
 * sample of each beam, set to 0xFF where any school's beam mask covers that sample of the current
 * ping. It refreshes on activation, on tool state changes and on changes to the engine's result
 * sink. Without ping data the texture shrinks to a single zero byte. The beam-angle uniform block
 * is exported from the scan, and exported again only when a different PingDefinition instance
 * arrives.
 */
package no.torteno.prombe.lsss.ping;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.mask.beam.BeamMask;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.SchoolGraph;
import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.prombe.model.ping.PingDefinition;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.gl.texture.ByteTexture;
import no.torteno.tools.gl.texture.ColormapTexture;
import no.torteno.tools.settings.SettingInfo;

class SchoolsLayer extends BaseLayer {

  private final ByteTexture angleTexture = new ByteTexture();
  private final ColormapTexture colormapTexture;
  private final PingRenderer pingRenderer;
  private final UniformBlock angleBlock = new UniformBlock("AngleBlock", 1);
  private PingDefinition scan;

  SchoolsLayer(PingTool context) {
    super(context, new SettingInfo("Schools"));
    colormapTexture = new ColormapTexture();
    IntBuffer cmap = IntBuffer.wrap(new int[]{0x000000, 0x60FFFFFF});
    colormapTexture.setColors(cmap);
    pingRenderer = new PingRenderer(SchoolsLayer.this);
    scan = getScan();
    // The angle block is exported once here so the renderer has beam angles before the first
    // refresh.
    ValueConversions.exportValues(scan, angleBlock);
  }

  @Override
  public Renderer getRenderer() {
    return pingRenderer;
  }

  @Override
  protected void registerListeners(ListenerRegistry l) {
    l.register(asListener(this::refresh), getContext().getStateChanges(), getSettings().getResultSink().getChanges());
  }

  @Override
  protected void onActivate() {
    refresh();
  }

  @Override
  protected void onDeactivate() {
    clearAngles();
  }

  private void refresh() {
    final PingState state = getContext().getState();
    if (state.pingData == null) {
      clearAngles();
    } else {
      uploadAngles(state.pingData, state.geometry, getSettings().getResultSink());
      setScan(state.pingDefinition);
    }
    requestRedraw();
  }

  private void clearAngles() {
    angleTexture.setData(ByteBuffer.wrap(new byte[1]), 1, 1);
  }

  private void uploadAngles(PingData frame, PingGeometry geometry, SchoolGraph graph) {

    final int channels = geometry.getChannel();
    final int samples = geometry.getSampleCount();

    // Laid out beam by beam, with each beam's samples contiguous; a new zeroed array each refresh
    // means stale schools disappear.
    final byte[] angles = new byte[channels * samples];
    graph.getSchools().forEach(cage -> {
      // Schools without a ping for this frame's header leave the array untouched.
      PingBeams ping = cage.getTrack().getPings().get(frame.getHeader());
      if (ping != null) {
        fillAngles(angles, samples, ping);
      }
    });
    angleTexture.setData(ByteBuffer.wrap(angles), channels, samples);
  }

  private static void fillAngles(byte[] angles, int samples, PingBeams ping) {
    BeamMask[] beams = ping.getBeams();
    for (int c = 0; c < beams.length; c++) {
      BeamMask beam = beams[c];
      if (beam == null) continue;
      int offset = c * samples;
      // pairs of start and end sample indices
      int[] aperture = beam.getSampleRanges().toArray();
      for (int i = 0; i < aperture.length;) {
        // Each pair is start inclusive, end exclusive. Example: 100 samples, beam 2, pair {10, 15}
        // fills indices 210 to 214.
        Arrays.fill(angles, offset + aperture[i++], offset + aperture[i++], (byte) 0xFF);
      }
    }
  }

  private void setScan(PingDefinition pingDefinition) {
    // Compares by reference, so an equal but new PingDefinition still triggers an export.
    if (scan == pingDefinition) return;
    scan = pingDefinition;
    ValueConversions.exportValues(scan, angleBlock);
  }

  ByteTexture getAngleTexture() {
    return angleTexture;
  }

  ColormapTexture getColormapTexture() {
    return colormapTexture;
  }

  UniformBlock getAngleBlock() {
    return angleBlock;
  }

}
