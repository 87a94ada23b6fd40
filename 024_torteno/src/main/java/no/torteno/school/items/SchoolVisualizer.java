/*
 * Builds and shows a visualizer window listing the schools of a SurveyDataSet, and acts as that
 * visualizer's item container. The constructor defines one column per school feature, adds size
 * columns that depend on the data set's shape, and connects the data set's view, item and
 * selection changes to a coalesced update that listens only while the component is showing. Items
 * and selection are read from the data set, and a selection made in the visualizer is written back
 * to it.
 */
package no.torteno.school.items;

import java.awt.Component;
import java.text.DecimalFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.school.core.sonar.PingId;
import no.torteno.school.core.text.Messages;
import no.torteno.school.detection.PingEntity;
import no.torteno.school.detection.SurveyDataSet;
import no.torteno.school.detection.features.area.AreaFeature;
import no.torteno.school.detection.features.circular.size.AlongSizeFeature;
import no.torteno.school.detection.features.depth.DepthFeature;
import no.torteno.school.detection.features.movement.MovementFeature;
import no.torteno.school.detection.features.pings.PingCountFeature;
import no.torteno.school.detection.features.rectangular.size.ShapeFeature;
import no.torteno.school.detection.features.sv.SvFeature;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.WhenShowingListening;
import no.torteno.tools.time.TimeUtils;
import no.torteno.tools.visualizer.ItemContainer;
import no.torteno.tools.visualizer.ItemFeature;
import no.torteno.tools.visualizer.ItemVisualizer;

import org.jspecify.annotations.Nullable;

public final class SchoolVisualizer implements ItemContainer<PingEntity> {

	private final SurveyDataSet schools;

	public SchoolVisualizer(SurveyDataSet schools, Component parent) {
		this.schools = schools;
		// Two-decimal format for measurements, integer format for the ping count.
		DecimalFormat fpFmt = Utils.createDecimalFormat("0.00");
		DecimalFormat intFmt = Utils.createDecimalFormat("0");

		List<ItemFeature<PingEntity, ?>> features = new ArrayList<>();
		features.add(new ItemFeature.Number<>("Area", Unit.METER_2, p -> p.getFeature(AreaFeature.class).getValue(), fpFmt));
		features.add(new ItemFeature.Number<>("Depth", Unit.METER, p -> p.getFeature(DepthFeature.class).getValue(), fpFmt));
		features.add(new ItemFeature.Number<>("Heading", Unit.DEGREES, p -> p.getFeature(MovementFeature.class).getHeading(), fpFmt));
		features.add(new ItemFeature.Number<>("Pings", Unit.COUNT, p -> p.getFeature(PingCountFeature.class).getValue(), intFmt));
		features.add(new ItemFeature.Number<>("Speed", Unit.METER_PER_SECOND, p -> p.getFeature(MovementFeature.class).getValue(), fpFmt));
		features.add(new ItemFeature.Number<>("Sv", Unit.DB, p -> p.getFeature(SvFeature.class).getValue(), fpFmt));
		features.add(ItemFeature.Time.fromInstant("Time", Unit.UTC, SchoolVisualizer::getPingInstant, TimeUtils.createUTCDateTimeFormatter("yyyy-MM-dd HH:mm:ss")));
		// Arrow cases do not fall through: circular schools get along-beam and along-ring sizes,
		// rectangular ones get height and width, and any other shape gets only the common columns.
		switch (schools.getShape()) {
		case CIRCULAR -> {
				features.add(new ItemFeature.Number<>("AlongBeamSize", Unit.METER, p -> p.getFeature(AlongSizeFeature.class).getValue(), fpFmt));
				features.add(new ItemFeature.Number<>("AlongRingSize", Unit.METER, p -> p.getFeature(AlongSizeFeature.class).getRingSize(),
						fpFmt));
			}
		case RECTANGULAR -> {	
				features.add(new ItemFeature.Number<>("Height", Unit.METER, p -> p.getFeature(ShapeFeature.class).getValue(), fpFmt));
				features.add(new ItemFeature.Number<>("Width", Unit.METER, p -> p.getFeature(ShapeFeature.class).getWidth(), fpFmt));
			}
		default -> {
			}
		}

		// Passing this makes the visualizer read items and selection through the ItemContainer
		// methods below.
		ItemVisualizer viz = new ItemVisualizer(features, this, Messages.get("SchoolVisualizerDialog"));
		// Listening is tied to the component being shown, and the three change sources are merged
		// into a single later viz.update.
		WhenShowingListening.connect(viz.getComponent(),
				List.of(schools.getViewChanges(), schools.getItemChanges(), schools.getSelection().getChanges()),
				GuiListeners.coalescingLater((Runnable) viz::update));
		viz.show(parent, "PROFOS schools");
	}

	private static @Nullable Instant getPingInstant(PingEntity school) {
		// A school's time is the instant of the ping index of the first key in its subitem map; a
		// missing ping index gives a null time.
		PingIndex index = school.getSubitems().getSubitemMap().firstKey().getPingIndex();
		return index != null ? index.getInstant() : null;
	}

	@Override
	public Collection<PingEntity> getAllItems() {
		return schools.getItems();
	}

	@Override
	public Set<PingEntity> getSelectedItems() {
		return schools.getSelection().getSelected();
	}

	@Override
	public void setSelectedItems(Set<PingEntity> selection) {
		// Selecting schools also selects every subitem key of each selected school and then
		// empties the separate set of selected subitems; toMap cannot meet duplicate keys because
		// the input is a Set.
		schools.getSelection().selectItems(selection);
		schools.getSelection().selectSubitems(selection.stream()
				.collect(Collectors.toMap(Function.identity(), s -> s.getSubitems().getSubitemMap().keySet())));
		schools.getSelection().setSelectedSubitems(Set.<PingId>of());
	}
}
