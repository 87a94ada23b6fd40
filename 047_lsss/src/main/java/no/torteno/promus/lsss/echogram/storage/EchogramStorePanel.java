/*
 * Builds the side panel that stores echogram ping ranges. It shows a profile table for the
 * selected schools, category toggle buttons, a one-row gain table, and Store and Delete buttons.
 * The constructor subscribes to category, selection, school, echogram range, store and session
 * changes. Each of these ends by recalculating whether the table and categories are editable and
 * whether the two buttons are enabled. Button state comes from the statuses a fresh PingLoader
 * reports for the visible range, together with the stored ranges held by the ScatterStorer.
 * Hovering over either button highlights the matching ranges through every registered
 * RangeHighlighter.
 */
package no.torteno.promus.lsss.echogram.storage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import no.torteno.korona.data.echo.PingRange;
import no.torteno.korona.data.survey.Survey;
import no.torteno.lsss.ApplicationContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.school.Categorization;
import no.torteno.lsss.school.SchoolEntry;
import no.torteno.lsss.ui.model.ping.PingSample;
import no.torteno.lsss.ui.panels.CategoryPanel;
import no.torteno.lsss.ui.panels.Colors;
import no.torteno.lsss.ui.panels.LoaderSettings;
import no.torteno.lsss.ui.panels.ProfilePanel;
import no.torteno.lsss.ui.panels.ProfileTable;
import no.torteno.lsss.ui.panels.ProfileTableModel;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.echogram.markers.RangeHighlighter;
import no.torteno.promus.lsss.model.ModelState;
import no.torteno.promus.lsss.scatter.PingLoader;
import no.torteno.promus.lsss.scatter.ScatterStorer;
import no.torteno.promus.lsss.scatter.StoreStatus;
import no.torteno.promus.lsss.scatter.cache.ScatterIndex;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.lsss.school.AspectEvent;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.aspects.sv.AverageSvAspect;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.event.ChangeNotifier;
import no.torteno.tools.swing.table.CellStyle;
import no.torteno.tools.swing.table.NumberEditor;
import no.torteno.tools.swing.table.Renderers;
import no.torteno.tools.swing.table.SliderEditor;
import no.torteno.tools.swing.table.SliderRenderer;
import no.torteno.tools.swing.table.StyledRenderer;
import no.torteno.tools.swing.table.ValueColumn;
import no.torteno.tools.util.Query;

import org.jetbrains.annotations.Nullable;

public class EchogramStorePanel extends ProfilePanel {

	final ProfileTableModel view;
	final ApplicationContext dataSource;
	private final CategoryPanel categoryPanelSource;

	private static final Color sampleColor = Colors.BACKGROUND;
	private static final Insets insetsNone = new Insets(0, 0, 0, 0);
	private final JPanel optionsPanel = new JPanel(new FlowLayout(
			FlowLayout.LEADING));
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private final JPanel buttonPanel = new JPanel(new BorderLayout());
	/**
	 * One label gives the assign table exactly one row.
	 */
	private final String[] assignLabels = { "Max assign" };
	private final MaxAssignTableModel assignTableModel = new MaxAssignTableModel(
			this, assignLabels);

	private final JButton storeButton = new JButton("Store");
	private final JButton deleteButton = new JButton("Delete");
	private final SchoolManager echogramSession;

	private static final String storeTooltip = "Store the MS70 ping ranges corresponding to what is shown in echogram to database";

	private final ProfileTable rangeTable;

	private final ChangeNotifier listeners = new ChangeNotifier();
	/**
	 * Starts at 1, which is 100 percent in the assign table. It is read and written by
	 * MaxAssignTableModel through the slider or the percent cell.
	 */
	float gain = 1f;
	final ScatterStorer storeCache;

	public EchogramStorePanel(ApplicationContext controllingComponent) {
		dataSource = controllingComponent;
		// The module state gives the session lookup, the exporter used for storing, and the school
		// manager, so all three come from one PromusModule.
		ModelState state = ((PromusModule) dataSource.getModules()
				.lookup(PromusModule.class)).getState();
		SessionController sessionModel = state.getSchoolLookup();
		this.storeCache = state.getExporter();
		echogramSession = state.getSchools();

		categoryPanelSource = new CategoryPanel(dataSource, this);
		// The category panel must exist before the profile table model, which takes it as an
		// argument. A category change also triggers updateStoreState, registered further down.
		categoryPanelSource.getCategoryChanged().addListener(this::updateCategoryAssignments);

		echogramSession.getSelectionChanged().addListener(this::refresh);
		// School events refresh the panel only at 0 or 100 percent progress, so partial progress
		// such as 50 percent causes no refresh.
		echogramSession.getSchoolChanged().addEventListener(
				l -> {
					AspectEvent e = (AspectEvent) l;
					if (e.getProgressPercent() == 100
							|| e.getProgressPercent() == 0) {
						refresh();
					}
				});

		view = new ProfileTableModel(controllingComponent, this,
				categoryPanelSource);
		((ValueColumn) view.getColumns().get(3))
				.setUnit("sV");

		JPanel ownPanel = new JPanel(new BorderLayout());
		rangeTable = new ProfileTable(view);
		JScrollPane pane = new JScrollPane(rangeTable);
		pane.setPreferredSize(new Dimension(200, 70));
		ownPanel.add(pane);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, ownPanel,
				categoryPanelSource.getComponent());
		split.setBackground(sampleColor);
		split.setDividerLocation(55);

		mainPanel.setBackground(sampleColor);
		mainPanel.add(split);

		categoryPanelSource.getCategoryChanged().addListener(this::updateStoreState);

		// One listener instance recalculates the buttons on echogram range changes and on session
		// changes.
		ChangeListener updateEnabled = this::updateButtons;
		controllingComponent.getEchogramView().getRangeChanged()
				.addListener(updateEnabled);
		// A store change recalculates the buttons and then the store state, which recalculates the
		// buttons a second time.
		storeCache.getPingStore().getStoreChanged()
				.addListener(() -> {
					updateButtons();
					updateStoreState();
				});
		sessionModel.getChanges().addListener(updateEnabled);

		storeButton.setToolTipText(storeTooltip);
		final LoaderSettings ms70LoaderProperties = controllingComponent.getServices().lookup(LoaderSettings.class);
		storeButton.addMouseListener(new StoreButtonHoverListener(this, ms70LoaderProperties));
		// Clears the highlights, then calls isEnabled on a new action. That call invokes
		// storeCurrentSurvey with the threshold read at that moment.
		storeButton.addActionListener(l -> {
			highlightRanges(null, null);
			new PingRangeStoreAction(storeCache, ms70LoaderProperties::getThreshold).isEnabled();
		});

		deleteButton.addMouseListener(new DeleteButtonHoverListener(this));
		// Runs a new action, which calls storeCurrent on the shared ScatterStorer.
		deleteButton.addActionListener(l -> {
			new PingRangeStoreAction(storeCache, ms70LoaderProperties::getThreshold)
					.run();
		});
		buttonPanel.add(createAssignTable());
	}

	/**
	 * For each selected school, counts the toggled category buttons. A category is assigned only
	 * when exactly one button is toggled and the school has no categories yet. With two buttons
	 * toggled, or with one toggled while the school already has a category, nothing changes.
	 */
	private void updateCategoryAssignments() {
		Set<School> selectedSchools = echogramSession.getSelectedSchools();
		for (Iterator<School> iterator = selectedSchools.iterator(); iterator
				.hasNext();) {
			School school = iterator.next();
			int activeCount = 0;
			List<AcousticCategory> selectedCategories = new ArrayList<>();
			for (Iterator<Map.Entry<AcousticCategory, JToggleButton>> iterator2 = categoryPanelSource
					.getCategoryButtons().entrySet().iterator(); iterator2
					.hasNext();) {
				Map.Entry<AcousticCategory, JToggleButton> entry = iterator2.next();
				if (entry.getValue().isSelected()) {
					activeCount++;
					selectedCategories.add(entry.getKey());

				}
			}
			if (activeCount == 1) {
				Categorization volumes = school.getVolumes();
				if (volumes.getCategories().isEmpty()) {
					volumes.addCategory(selectedCategories.get(0).getCompId()
							.getAcousticCategory());

				}
			}
		}
	}

	/**
	 * Passes the same loader and index to every RangeHighlighter service. Passing null for both
	 * clears all highlights.
	 */
	final void highlightRanges(@Nullable PingLoader loader, @Nullable ScatterIndex cache) {
		dataSource.getServices().lookupAll(RangeHighlighter.class).forEach(highlighter -> highlighter.setData(loader, cache));
	}

	/**
	 * Looks up the stored ping range that matches the echogram's visible range. The visible range
	 * is passed as a raw Query.
	 */
	final PingRange currentSurveyData() {
		return ((PromusModule) dataSource.getModules()
				.lookup(PromusModule.class)).getState().getStore().getRanges()
				.find((Query) dataSource.getEchogramView().getVisibleRange());
	}

	/**
	 * Column 0 shows the label at a fixed 80 pixels, column 1 edits gain with a slider, and column
	 * 2 edits the percent value at a fixed 30 pixels.
	 */
	private JTable createAssignTable() {
		JTable table = new JTable(assignTableModel);
		table.setBackground(sampleColor);
		table.setCellSelectionEnabled(false);
		TableColumn firstColumn = table.getColumnModel().getColumn(0);
		firstColumn.setCellRenderer(new StyledRenderer(new CellStyle(
				null, null, Color.BLACK)));
		firstColumn.setMinWidth(80);
		firstColumn.setMaxWidth(80);
		TableColumn sec = table.getColumnModel().getColumn(1);
		sec.setCellRenderer(new SliderRenderer());
		sec.setCellEditor(new SliderEditor());

		TableColumn third = table.getColumnModel().getColumn(2);
		third.setCellRenderer(Renderers.create(4));
		third.setCellEditor(new NumberEditor());
		third.setMinWidth(30);
		third.setMaxWidth(30);
		return table;
	}

	/**
	 * Both buttons start disabled here and stay so until updateButtons runs.
	 */
	public JComponent getOptionsComponent() {
		optionsPanel.setBackground(sampleColor);
		storeButton.setMargin(insetsNone);
		storeButton.setBackground(sampleColor);
		storeButton.setEnabled(false);
		deleteButton.setMargin(insetsNone);
		deleteButton.setBackground(sampleColor);
		deleteButton.setEnabled(false);
		optionsPanel.add(storeButton);
		optionsPanel.add(deleteButton);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(sampleColor);
		panel.add(optionsPanel, BorderLayout.WEST);
		return panel;
	}

	public JComponent getPanelComponent() {
		return mainPanel;
	}

	public JComponent getButtonComponent() {
		return buttonPanel;
	}

	/**
	 * Refreshes the categories, the profile table and the assign row first, then finishes with
	 * store state and button state.
	 */
	public void refresh() {
		categoryPanelSource.refresh();
		view.refresh();
		fireRowsUpdated(assignTableModel);
		updateStoreState();
	}

	/**
	 * Editing is allowed only when at least one school is selected and every selected school has
	 * no parent and is not valid. A single school with a parent, or a single valid school,
	 * disables the table and the category panel.
	 */
	private void updateStoreState() {
		Collection<School> schools = echogramSession.getSelectedSchools();
		boolean editable = !schools.isEmpty();
		for (School school : schools) {
			if (school.getParent() == null && !school.isValid()) {
				continue;
			}
			editable = false;

		}
		rangeTable.setEnabled(editable);
		categoryPanelSource.setEditable(editable);

		updateButtons();
	}

	/**
	 * Store needs a configured survey and an UNSTORED_INTERVALS status for the visible range. Each
	 * call builds a new PingLoader with the current LoaderSettings threshold.
	 */
	private void updateButtons() {
		boolean configured = dataSource.getProject()
				.getConfiguration().getSurvey() != null;
		float threshold = dataSource.getServices().lookup(LoaderSettings.class).getThreshold();
		final Set<StoreStatus> storeStates = new PingLoader(dataSource,
				currentSurveyData(), threshold).getStatuses();
		boolean canStore = configured
				&& storeStates.contains(StoreStatus.UNSTORED_INTERVALS);
		// The tooltip lists every blocking status that applies. If only the unstored status is
		// missing and none of the three listed statuses is present, the text is just "Cannot
		// store. ".
		if (!canStore) {
			if (!configured) {
				storeButton.setToolTipText("Cannot store. No survey is configured.");
			} else {
				StringBuilder message = new StringBuilder();
				message.append("Cannot store. ");
				if (storeStates.contains(StoreStatus.NO_COMPLETE_INTERVALS)) {
					message.append("No complete storable intervals in view. ");
				}
				if (storeStates.contains(StoreStatus.INTERVALS_STORED)) {
					message.append("The intervals in view are already stored. ");
				}
				if (storeStates.contains(StoreStatus.INTERVALS_EXCLUDED)) {
					message.append("The intervals in view are excluded from storing. ");
				}
				storeButton.setToolTipText(message.toString());
			}
		} else {
			storeButton.setToolTipText(storeTooltip);
		}

		storeButton.setEnabled(canStore);
		// A null background returns a disabled button to its default look.
		storeButton.setBackground(canStore ? Colors.CONFIRM
				: null);

		// Delete is enabled whenever the storer holds any stored range, no matter which range is
		// visible.
		boolean deletable = !storeCache.getStoredRanges().isEmpty();
		deleteButton.setEnabled(deletable);
		deleteButton.setBackground(deletable ? Colors.WARN
				: null);

	}

	/**
	 * Marks every row as updated. For an empty model the range passed is 0 to -1.
	 */
	static void fireRowsUpdated(AbstractTableModel model) {
		model.fireTableRowsUpdated(0, model.getRowCount() - 1);
	}

	/**
	 * Mean bubble correction of the schools, or 1 when none are selected, so the multiplication
	 * leaves the value unchanged. For example, corrections of 0.8 and 1.2 give 1.0.
	 */
	private static float averageGain(Set<School> selectedSchools) {
		if (selectedSchools.isEmpty()) {
			return 1f;
		}
		float gain = 0f;
		for (School school : selectedSchools) {
			gain += school.getBubbleCorrection();
		}
		return gain / selectedSchools.size();
	}

	public ChangeNotifier getListeners() {
		return listeners;
	}

	/**
	 * Fires the listeners rather than removing them.
	 */
	public void clearListeners() {
		listeners.fire();
	}

	public Collection<? extends SchoolEntry> getSurvey() {
		return echogramSession.getSelectedSchools();
	}

	public int getSampleCount() {
		Survey survey = currentSurvey();
		return survey.getSampleCount();
	}

	public int getSampleStep() {
		return 1;
	}

	private Survey currentSurvey() {
		return ((PromusModule) dataSource.getModules()
				.lookup(PromusModule.class)).getState().getStore()
				.getSurveys().getCurrent();
	}

	/**
	 * Plain mean of each selected school's average sV aspect, summed in double, and 0 when no
	 * school is selected. For example, -60 and -70 give -65. With curve set and corrections of 1.0
	 * and 1.2, that becomes -65 × 1.1 = -71.5.
	 */
	public float averageValue(boolean curve) {
		double sum = 0;
		int count = 0;
		Set<School> schools = echogramSession.getSelectedSchools();
		for (School school : schools) {
			float sv = ((AverageSvAspect) school.getProcessorContext()
					.getAspect(AverageSvAspect.class)).getAvgSvV();
			sum += sv;
			count++;
		}
		float avg = count == 0 ? 0 : (float) (sum / count);
		if (curve) {
			avg *= averageGain(schools);
		}
		return avg;
	}

	public float sampleValue(PingSample ping, int sample, boolean curve) {
		return 0f;
	}

	public float getGain() {
		return gain;
	}

}
