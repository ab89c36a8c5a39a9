/*
 * Plots per-topic message counts over time in a JFreeChart time-series chart inside a dockable
 * frame. Start opens a `BrokerTopicMaskDialog`, which is created once and reused. Confirming it
 * runs `RefreshAction`, which switches the controls to running and starts an `EntryListTask`
 * collector. The collector reports through `onChildMessage`, and each "more data" message makes
 * `refreshSeries` pull the counts, build the chart on the first non-empty result and append one
 * point per charted topic. `stopped`, `collector`, `settingsDialog` and `bundle` are
 * package-private because `RefreshAction` reads and sets them. Stop, errors and close clear that
 * state so the next Start begins afresh.
 */
package com.calvovia.mmes.visualcount;

import com.calvovia.AppResources;
import com.calvovia.model.LabeledCount;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.widgets.ClockLabel;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.prefs.UiSettings;
import com.calvovia.mmes.about.VisualMessageCountCopyInfo;
import com.calvovia.mmes.brokerdialog.BrokerTopicMaskDialog;
import com.calvovia.mmes.monitor.task.EntryListTask;
import com.calvovia.mmes.tools.ToolLauncher;
import com.calvovia.mmes.tools.ToolsMenuBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class VisualMessageCountFrame extends DockFrame implements ActionListener, ComponentListener
{
	/**
	 * The constructor applies this size first, and `componentResized` restores it whenever the
	 * user shrinks the window below it.
	 */
	private static final int MIN_WIDTH = 1000;
	private static final int MIN_HEIGHT = 700;
 
	/**
	 * Caps the number of charted topics. With 45 results, only the first 30 after sorting get a
	 * series.
	 */
	private static final int MAX_SERIES = 30; 
	
	int frameId = 0;
	/**
	 * Set by stop, error and close; `onChildMessage` refreshes only while this is false.
	 * `RefreshAction` clears it for a new run.
	 */
	boolean stopped = false;
	
	/**
	 * The chart is built once per run. Stop resets this flag so the next run rebuilds the series
	 * from the new topic list.
	 */
	private boolean seriesInitialized = false;
	
	private JPanel mainPanel;
	private JToolBar toolBar;
	private GridBagConstraints constraints;
	private AppSettings windowState;
	
	/**
	 * Set once by `addSpinner` and never cleared; `buildChart` checks it before removing the
	 * placeholder.
	 */
	private boolean spinnerShown = false;
	private JPanel spinnerPanel;
	private JLabel spinnerLabel;
	
	/**
	 * Null until the first Start, then kept and reloaded on each later Start.
	 */
	BrokerTopicMaskDialog settingsDialog;
	/**
	 * Replaced by `RefreshAction` on each run and set to null on stop or error, so code reading it
	 * must expect null.
	 */
	EntryListTask collector;
    /**
     * One series per charted topic. The values in `seenTopics` index into this array.
     */
    private TimeSeries[] series;
    private JFreeChart chart;
    private ChartPanel chartPanel;

	protected ClockLabel clockLabel;
    private JMenuItem startMenuItem;
	private JMenuItem stopMenuItem;
	private JMenuItem helpMenuItem;
	private JButton stopButton;
	private JButton startButton;
	private JLabel lastRefreshedLabel;
	
	/**
	 * Names of the topics that received a series when the chart was built, each mapped to the index
	 * of its series. It is cleared whenever the chart is rebuilt.
	 */
	private Hashtable seenTopics = new Hashtable<>();

	ResourceBundle bundle = null;
	
	public VisualMessageCountFrame(int frameId) 
	{
		this.frameId = frameId;
		
		// The bundle must be loaded before any `getString` call below, including those in the menu
		// and toolbar builders.
		loadBundle(Locale.getDefault());
		
		addComponentListener(this);

		windowState = new AppSettings(VisualMessageCountCopyInfo.class);
		
		// The title uses the literal tag here; `RefreshAction` later rebuilds it from the
		// copy-info abbreviation and the profile name.
		setTitle(bundle.getString("menu.visualmessagecount")+" [VTMC"+frameId+"]");
		
		URL iconURL = AppResources.class.getResource("images/visual_topic_msg_count.png");
		ImageIcon icon = new ImageIcon(iconURL);

		setIconImage(icon.getImage());
		
		setSize(MIN_WIDTH, MIN_HEIGHT);
		constraints = new GridBagConstraints();
		getContentPane().setLayout(new GridBagLayout());
		setLocation(windowState.getWindowLocation(0, 0));
		
		buildMenuBar();
		
		// `buildToolBar` replaces `constraints` with a new object, so the settings below act on
		// that new instance.
		buildToolBar();
		
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;

		mainPanel = new JPanel(new GridBagLayout());
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(0,0,0,0);  //top,left,bottom,right padding
		// The main panel sits at grid row 1, below the toolbar at row 0, and takes all extra space
		// through its weights.
		addToFrame(mainPanel, constraints, 0, 1, 3, 10);
		
		addWindowListener(new WindowCloseListener(this));

		// Needs `mainPanel` to exist already, because the placeholder is added into it.
		addSpinner();
        
		// Anchor follows the orientation of the default locale
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	
		{	
			constraints.anchor = GridBagConstraints.WEST;
		}
		else
		{	
			constraints.anchor = GridBagConstraints.EAST;
		}
		
		setVisible(true);
		
		validate();
		
		DebugLog.log("VisualQueueDepthFrame");
	}

	/**
	 * Mutates the shared constraints in place. GridBagLayout copies the constraints when a
	 * component is added, so later changes do not move components already placed.
	 */
	private void addToFrame(Component c, GridBagConstraints cn, int x, int y, int w, int h) 
	{
		cn.gridx = x;
		cn.gridy = y;
		cn.gridwidth = w;
		cn.gridheight = h;
		getContentPane().add(c, cn);
	}
	
	private void addToPanel(JPanel p, Component c, GridBagConstraints cn, int x, int y, int w, int h) 
	{
		cn.gridx = x;
		cn.gridy = y;
		cn.gridwidth = w;
		cn.gridheight = h;
		p.add(c, cn);
	}
	
	/**
	 * Shows an animated image in `mainPanel` as a placeholder until `buildChart` replaces it with
	 * the first chart.
	 */
	private void addSpinner() 
	{
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(0,0,0,0);  //top,left,bottom,right padding

    	spinnerShown = true;
    	
		spinnerLabel = new JLabel(new ImageIcon(AppResources.class.getResource("images/dragonsheepish.gif")));
		spinnerPanel = new JPanel();
		spinnerPanel.setBorder(BorderFactory.createEtchedBorder());
		spinnerPanel.setBackground(Color.white);
		spinnerPanel.add(spinnerLabel, constraints);

		constraints.insets = new Insets(0,0,0,0);  //top,left,bottom,right padding
		
		addToPanel(mainPanel, spinnerPanel, constraints, 0, 2, 50, 50);

		SwingUtilities.updateComponentTreeUI(getContentPane());
	}

	/**
	 * Element 0 becomes the chart's primary dataset. Each later element is registered as its own
	 * dataset index with its own renderer, so every topic has a separate renderer. The array must
	 * hold at least one element.
	 */
	private void buildChart(TimeSeriesCollection[] dataSet)
	{
		if (spinnerShown)
		{
			spinnerPanel.remove(spinnerLabel);
			mainPanel.remove(spinnerPanel);
		}
		
		// On a rebuild, the old panel is removed first so two charts never stack in the grid.
		if (chart != null)
		{
			mainPanel.remove(chartPanel);
			chart = null;
			chartPanel = null;
		}
		
		chart = ChartFactory.createTimeSeriesChart(
			bundle.getString("menu.visualmessagecount"),
			bundle.getString("lbl.time"),             // X-Axis label
			bundle.getString("dialog.messagecount"),  // Y-Axis label
			dataSet[0],             // Dataset
			true,                   // Display legend
			true,                   // Show tooltips
			false                   // URLs?
			);
		
		chart.setBackgroundPaint(Color.white);

		final XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);

		// change the width of the time XYPlot axis
		int seconds = settingsDialog.getRefreshRate();
		// Works out to refresh rate × 60,000 ms; for example, a rate of 10 gives 600,000 ms, a
		// 10-minute window. With one point per refresh, that keeps about 60 points visible.
		final double width = ((double)(seconds*60)/60) * 60 * 1000;
		plot.getDomainAxis().setFixedAutoRange(width);

		plot.getRangeAxis();

		for (int i = 1; i < dataSet.length; i++)
		{
			plot.setDataset(i, dataSet[i]);
			plot.setRenderer(i, new DefaultXYItemRenderer());
		}

		chartPanel = new ChartPanel(chart);
		
        LegendTitle title = chart.getLegend();
        title.setVerticalAlignment(VerticalAlignment.CENTER);
        title.setPosition(RectangleEdge.RIGHT);
		
		// Reuses the fill and weights left in `constraints` by the constructor and `addSpinner`,
		// placing the chart at the top of the main panel.
		addToPanel(mainPanel, chartPanel, constraints, 0, 0, 1, 400);
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	
		{
			mainPanel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{	
			mainPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		// Repaints so the newly added chart panel is drawn.
		setVisible(true);
        repaint();
	}
	
	private void buildMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu(bundle.getString("menu.file"));
		menuBar.add(fileMenu);
		JMenu mqttToolsMenu = new JMenu(bundle.getString("menu.mqtttools"));
		menuBar.add(mqttToolsMenu);
		JMenu toolsMenu = new JMenu(bundle.getString("menu.tools"));
		menuBar.add(toolsMenu);
		JMenu helpMenu = new JMenu(bundle.getString("menu.help"));
		menuBar.add(helpMenu);

		// Every item routes to this frame's `actionPerformed`, including the tool entries added by
		// both menu builders below. Stop starts disabled until a run begins.
		startMenuItem = MenuItemFactory.createMenuItem(bundle.getString("button.start"), "images/16/green_ball.gif", this, "StartCmd", 0, 0, true);
		fileMenu.add(startMenuItem);
		stopMenuItem = MenuItemFactory.createMenuItem(bundle.getString("button.stop"), "images/16/stop_sign_red.gif", this, "StopCmd", 0, 0, false);
		fileMenu.add(stopMenuItem);
		fileMenu.add(MenuItemFactory.createMenuItem(bundle.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true));

		ToolsMenuBuilder tmb = new ToolsMenuBuilder(bundle);
		tmb.addMenuItems(mqttToolsMenu, this);
		
		new ExtraMenuBuilder().addMenuItems(toolsMenu, this);
		
		helpMenu.add(helpMenuItem = MenuItemFactory.createMenuItem(bundle.getString("menu.help")+"...", "images/16/help.gif", this, "Help", 0, 0, true));
		// F1 opens help from anywhere in the frame.
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	
		{
			menuBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{	
			menuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}

		this.setJMenuBar(menuBar);
	}

	private void buildToolBar()
	{	
		Dimension dim = new Dimension();
		dim.setSize(1, 1);
		
		toolBar = new JToolBar();
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	
		{
			toolBar.setLayout(new FlowLayout(FlowLayout.LEFT));
		}
		else
		{	
			toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
		}
		toolBar.setBorder(BorderFactory.createEtchedBorder());

		startButton = createToolButton(
				       "images/16/green_ball.gif",
				       bundle.getString("button.start"),
				       bundle.getString("button.start"),
				       "StartCmd",
				       this, true);
		toolBar.add(startButton);
		stopButton = createToolButton(
				       "images/16/stop_sign_red.gif",
				       bundle.getString("button.stop"),
				       bundle.getString("button.stop"),
				       "StopCmd",
				       this, false);
		toolBar.add(stopButton);
		
		// Blank labels act as fixed-width spacers around the clock and refresh label.
		toolBar.add(new JLabel("           "));
		
		clockLabel = new ClockLabel("clock", 8);
		toolBar.add(clockLabel);
		
		// The placeholder time stays until the first `refreshSeries` writes a real time.
		lastRefreshedLabel = new JLabel(bundle.getString("popup.lastrefreshed")+":  __:__:__    ");
		toolBar.add(lastRefreshedLabel);
		
		JLabel rightFill = new JLabel("             ");
		toolBar.add(rightFill);
		
		// This new constraints object fills the toolbar's whole row. The constructor then reuses
		// and modifies it for the main panel.
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(0,0,0,0);  //top,left,bottom,right padding
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	
		{	
			constraints.anchor = GridBagConstraints.WEST;
		}
		else
		{	
			constraints.anchor = GridBagConstraints.EAST;
		}
		constraints.fill = GridBagConstraints.BOTH;

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		
		toolBar.setFloatable(false);
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	
		{
			toolBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{	
			toolBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 	
		{
			toolBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		else
		{	
			toolBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		addToFrame(toolBar, constraints, 0, 0, 1, 1);
	}

	/**
	 * Width is the label's pixel width plus 55, with a minimum of 90. For example, 20 px of text
	 * gives 90 and 60 px gives 115. The height is fixed at 25.
	 */
	private static JButton createToolButton(String filename,
											String text, 
											String tooltipText,
                                            String actionCommandText, 
                                            ActionListener actionListener,
                                            boolean isEnabled)
    {    
		int textLength = TextWidthCalculator.getTextWidth(text, new JLabel());
		textLength += 55;
		if (textLength < 90) textLength = 90;

		Dimension dim = new Dimension();
		dim.setSize(textLength, 25);
		JButton button = new JButton(text);

		if (filename != null)
		{
			URL url = AppResources.class.getResource(filename);

			button.setIcon(new ImageIcon(url));
		}
        button.setToolTipText(tooltipText);
        button.setActionCommand(actionCommandText);
        button.setPreferredSize(dim);
        // New buttons are enabled, so only the disabled case needs a call.
        if (isEnabled == false)
        {
        	button.setEnabled(isEnabled);
        }
        button.addActionListener(actionListener);
        return button;
    }

	/**
	 * True enables Start and disables Stop, the idle state used after stop or error. False is the
	 * reverse; `RefreshAction` uses it when collection begins.
	 */
	void setRunning(boolean state)
	{
		if (state)
		{
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			
			startMenuItem.setEnabled(true);
			stopMenuItem.setEnabled(false);
		}
		else
		{
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			
			startMenuItem.setEnabled(false);
			stopMenuItem.setEnabled(true);
		}
	}
	
	/**
	 * Negative sizes and positions are stored as 0. For example, a window at x = -8 is saved at x
	 * = 0. Called on Close and on window closing.
	 */
	final void saveWindowState()
	{
		Dimension dim = getSize();
		int width = (int)dim.getWidth();
		int height = (int)dim.getHeight();
		if (width < 0) width = 0;
		if (height < 0) height = 0;
		windowState.setWindowSize(width, height);

		Point pt = getLocation();
		int x = (int)pt.getX();
		int y = (int)pt.getY();
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		windowState.setWindowLocation(x, y);
	}

	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		Object source = ae.getSource();
        String ac = ae.getActionCommand();
        
    	UiSettings prefs = new UiSettings();
    	
    	// The timer command is handled first and returns at once, so it never reaches the launch
    	// or help checks below.
    	if (ac.equals("TimeInterval"))
    	{
            refreshSeries();
            
    		return;
    	}
    	
    	if (source == startButton || ac.equals("StartCmd"))
		{
			if (settingsDialog == null)
			{
				// Created on the first Start only. Confirming the dialog runs `RefreshAction`,
				// which starts the collector.
				settingsDialog = new BrokerTopicMaskDialog(true, bundle, this, null);
				settingsDialog.setActionListener(new RefreshAction(this));
			}
			else
			{
				settingsDialog.reloadState();
			}
			settingsDialog.setVisible(true);
		}
		else if (source == stopButton || ac.equals("StopCmd"))
		{
			// `seriesInitialized` is cleared so the next run rebuilds the chart for its own topic
			// list. The collector is cancelled, then interrupted, then dropped.
			stopped = true;
			seriesInitialized = false;
			if (collector != null)
			{
				collector.cancel();
				collector.interrupt();
			}
			collector = null;
			setRunning(true);
		}
		else if (ac.equals("CloseCmd"))
		{
			saveWindowState();
			close();
		}
		else if (ToolLauncher.launch(prefs.isSeparateJVM(), ac) || ExtraMenuCommands.launch(prefs.isSeparateJVM(), ac))
		{
			// do nothing
		}
		else if (ac.equals("Help"))
 	   	{
 			try 
 			{
 				// The manual location comes from a system property; any failure to open it is
 				// shown in an error dialog instead of propagating.
 				String manual = System.getProperty("Calvovia.User.Guide");
 				BrowserLauncher.openUrl(manual);
 	        }
 			catch (Exception ex)
 	        {
 				ex.printStackTrace();
 	        	new MessageDialog(this, ex.getLocalizedMessage(), bundle.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
 	        }
 		}
    	else
		{
    		DebugLog.log("Unknown action command: "+ac);
		}
	}
	
    private void refreshSeries()
    {
		   DebugLog.log("");

   		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

		clockLabel.update(true);
		
        Second current = new Second(new Date());
		
        ArrayList results = collector.getCounts();
        // Sorting uses `LabeledCount`'s natural ordering, so that ordering decides which topics
        // get the 30 available series.
        Collections.sort(results);
        
        if ( results.size() < 1)
        {
        	// On an empty result the warning closes itself after its timeout. `job_count` is then
        	// 0, so no chart is built and no points are added; only the clock and the refresh
        	// label update.
        	new MessageDialog(this, bundle.getString("popup.nodatacollected"), bundle.getString("popup.warning"), JOptionPane.WARNING_MESSAGE, null).setTimeout(8);
        }
 
        int job_count = 0;
        if (results.size() <= MAX_SERIES)
        {
        	job_count = results.size();
        }
        else
        {
        	job_count = MAX_SERIES;
        }
        
        // the chart needs at least one series
        if ( seriesInitialized == false && job_count > 0)
        {
        	series = new TimeSeries[job_count];
        	TimeSeriesCollection[] dataset = new TimeSeriesCollection[job_count];
        	seenTopics.clear();
        	for (int i = 0; i < job_count; i++)
        	{
        		LabeledCount lc = (LabeledCount)results.get(i);
        		series[i] = new TimeSeries(lc.name);
        		seenTopics.put(lc.name, Integer.valueOf(i));
        		dataset[i] = new TimeSeriesCollection(series[i]);
        	}
        	buildChart(dataset);
        	seriesInitialized = true;
        }
        
        // Points go to the series recorded for each known topic.
        for (int row = 0; row < job_count; row++)
        {
        	LabeledCount lc = (LabeledCount)results.get(row);
        	if (lc == null) continue;
        	Object seriesIndex = seenTopics.get(lc.name);
        	if (seriesIndex == null) continue;
        	// Each point is keyed by the current second, so every topic gets the same timestamp on
        	// a refresh.
        	series[(Integer)seriesIndex].add(current, lc.count);
        }
        
		lastRefreshedLabel.setText(bundle.getString("popup.lastrefreshed")+": "+sdf.format(new Date()));			
    }

	/**
	 * `RefreshAction` hands this frame to the collector, which reports through these commands. A
	 * "more data" message refreshes the chart only while not stopped.
	 */
	public void onChildMessage(String actionCommand)
	{
		if (actionCommand.equals("WMQActionMoreData"))
		{
			if (!stopped)
			{
				refreshSeries();
			}
		}
		else if (actionCommand.equals("WMQActionError"))
		{
			// On error the collector is dropped without being cancelled, and Start is enabled
			// again.
			stopped = true;
			collector = null;
			setRunning(true);
		}
		else
		{
			DebugLog.log("childCalling: Unknown action="+actionCommand);
		}
	}

	@Override
	public void componentResized(ComponentEvent cEvent)
	{
		// For example, a drag to 800×900 becomes 1000×900. The resulting `setSize` fires another
		// resize, which then passes both checks.
		boolean adjusted = false;
		int width = this.getWidth();
		int height = this.getHeight();
		
		if (width < MIN_WIDTH)
		{
			adjusted = true;
			width = MIN_WIDTH;
		}
		if (height < MIN_HEIGHT)
		{
			adjusted = true;
			height = MIN_HEIGHT;
		}
		if (adjusted)
		{
			this.setSize(width, height);
			
			SwingUtilities.updateComponentTreeUI(getContentPane());
			if (chartPanel != null)
			{
				SwingUtilities.updateComponentTreeUI(chartPanel);
			}

			repaint();
		}
	}

	@Override
	public void componentMoved(ComponentEvent cEvent)
	{
		// do nothing		
	}

	@Override
	public void componentShown(ComponentEvent cEvent)
	{
		// do nothing
	}

	@Override
	public void componentHidden(ComponentEvent cEvent)
	{
		// do nothing
	}

	void close()
	{
		// Cancels only a live run, since Stop has already cancelled and cleared the collector.
		// Setting `stopped` afterwards makes any late "more data" message be ignored.
		if (collector != null && !stopped)
		{
			this.collector.cancel();
			this.collector.interrupt();
		}

		stopped = true;
		setVisible(false);
		dispose(); //Destroy the JFrame object
	}

	private void loadBundle(Locale locale)
	{
		// `getBundle` throws MissingResourceException if no bundle for this base name is found.
		bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang", locale);
	}

	@Override
	public void open(BrokerProfile b, ConnectionEntry c, boolean launch, boolean main) 
	{
	}
}
