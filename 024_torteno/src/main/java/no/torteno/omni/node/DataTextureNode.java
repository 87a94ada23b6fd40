/*
 * Draws sweep data as a polar colormap by feeding two textures to a ColormapSectorDrawer: a 1D
 * color texture and a 2D float texture of normalized sample values. The constructor fills the
 * color texture right away and then refills it on every color converter change. Each sweep change
 * rebuilds the data texture from the current sample. init must run before draw, because only init
 * sets up the drawer's display resources.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.omni.model.data.Sample;
import no.torteno.omni.model.data.SeriesData;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DFloat;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

/**
 * Render polar coordinates based on sweep and colormaps.
 */
public final class DataTextureNode extends MapLayer {

  private final ColorConverterContainer colorConverters;
  private final Texture2DFloat dataTexture = new Texture2DFloat();
  private final Texture1DInt colorTexture = new Texture1DInt();
  /**
   * Reusable lookup buffer that makeColors fills on each color update before it is uploaded; its
   * 1024 entries fix the color texture's length.
   */
  private final int[] colors = new int[1024];

  private final ColormapSectorDrawer renderer = new ColormapSectorDrawer(dataTexture, colorTexture);

  public DataTextureNode(AbstractMapView mapView, Name name) {
    super(mapView, name);
    colorConverters = mapView.getModel().getColorConverters();

    // Filled once here so the color texture holds data before any converter change event arrives.
    updateColors();
    colorConverters.getChangeManager().addListener(this::updateColors);

    mapView.getSweepChanges().addListener((Listener) this::updateData);
  }

  public void init(GL2 gl, List<JoglDisposable> allocatedResources) {
    renderer.initDisplay(gl, allocatedResources);
  }

  @Override
  protected void draw(GL2 gl) {
    renderer.drawPolarColormap(gl, getView());
  }

  private void updateData() {
    final Sample sample = getSample();
    if (sample == null) {
      return;
    }
    SeriesData series = sample.getSeriesData();
    int width = series.getWidth();
    int height = series.getHeight();
    // Values are packed in the order toArray returns their arrays, one array after another, into a
    // single width*height buffer.
    float[] buffer = new float[width * height];
    int i = 0;
    FloatRange valueMinMax = colorConverters.getSV().getSettings().getMaxRange();
    float offset = valueMinMax.min();
    float scale = valueMinMax.getSize();
    for (float[] array : series.getValues().toArray()) {
      for (float value : array) {
        // Maps the converter's max range onto 0..1, e.g. with min -80 and size 60 the value -50
        // becomes (-50+80)/60 = 0.5; values outside the range land below 0 or above 1.
        buffer[i++] = (value - offset) / scale;
      }
    }

    dataTexture.setData(buffer, width, height);
  }

  private void updateColors() {
    // The cast throws ClassCastException if the container's current converter is not a
    // SingleValueColorConverter.
    SingleValueColorConverter colorConverter = (SingleValueColorConverter) colorConverters.getColorConverter();
    colorConverter.makeColors(colors);
    colorTexture.setData(colors);
    // Repaint so the new colors show without waiting for a sweep change.
    repaint();
  }

}
