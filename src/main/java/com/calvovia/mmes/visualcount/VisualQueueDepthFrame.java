/*
 * Shows a live time-series chart of numeric values in a dockable window. Start opens a
 * TopicMaskDialog, which is created once and reused; its action runs StartVisualizerAction, which
 * starts a worker thread. Each addDataPoint call appends a point, and the first point of a run
 * swaps the splash image for a new chart. Stop cancels the worker and clears seriesCreated, so the
 * next run's first point builds a fresh chart. Close saves the window size and position through
 * AppSettings and disposes the frame. stopRequested, refreshWorker, subscriptionDialog, frameId
 * and resources are package-private so that StartVisualizerAction and WindowCloseAdapter can read
 * and change them.
 */
package com.calvovia.mmes.visualcount;

import com.calvovia.AppResources;
import com.calvovia.common.gui.widgets.ClockLabel;
import com.calvovia.common.gui.menu.MenuItemFactory;
import com.calvovia.common.gui.dialog.MessageDialog;
import com.calvovia.common.gui.util.BrowserLauncher;
import com.calvovia.common.gui.util.DebugLog;
import com.calvovia.common.gui.util.TextWidthCalculator;
import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.extras.menu.ExtraMenuBuilder;
import com.calvovia.extras.menu.ExtraMenuCommands;
import com.calvovia.mmes.DockFrame;
import com.calvovia.mmes.about.VisualMessageDataInfo;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.brokerdialog.TopicMaskDialog;
import com.calvovia.mmes.monitor.task.ThreadControl;
import com.calvovia.mmes.prefs.UiSettings;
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
import java.util.Date;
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
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class VisualQueueDepthFrame extends DockFrame implements ActionListener, ComponentListener
{
	private static final int MIN_WIDTH = 1000;
	private static final int MIN_HEIGHT = 700;
	/**
	 * Window number that appears in both the initial title and the running title.
	 */
	int frameId = 0;
	/**
	 * Set by Stop and by closeWindow and cleared by StartVisualizerAction; closeWindow cancels a
	 * worker only while this is false.
	 */
	boolean stopRequested = false;
	/**
	 * False until the first point of a run has built the series and chart. Stop resets it so the
	 * next run starts a new chart.
	 */
	private boolean seriesCreated = false;
	private JPanel contentPanel;
    private JToolBar toolBar;
    /**
     * One shared constraints object that every layout helper mutates. Fields a helper does not
     * set, such as anchor, fill and insets, carry over from earlier adds.
     */
    private GridBagConstraints constraints;
    private AppSettings windowState;
    /**
     * Set once the splash image is added, which tells createChart to remove it.
     */
    private boolean splashShown = false;
    private JPanel imagePanel;
    private JLabel imageLabel;
    TopicMaskDialog subscriptionDialog;
    /**
     * Null before the first start and again after Stop.
     */
    ThreadControl refreshWorker;
    /**
     * Only index 0 is ever created and filled.
     */
    private TimeSeries [] timeSeries;
    private JFreeChart chart;
    private ChartPanel chartPanel;
    protected ClockLabel clockLabel; 
    private JMenuItem startMenuItem;
    private JMenuItem stopMenuItem;
    private JMenuItem helpMenuItem;
    private JButton stopButton;
	private JButton startButton;
	private JLabel lastRefreshedLabel;
    private SimpleDateFormat timeFormat   = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Null until loadResources runs; every label lookup depends on it being loaded first.
	 */
	ResourceBundle resources				= null;

    /**
     * Instantiates a new visual queue depth frame.
     *
     * @param frameId the window number shown in the title
     */
    public VisualQueueDepthFrame(int frameId)
	{
		super();
		
		this.frameId = frameId;
		
		// Must come before the title, menu and tool bar are built, because they all read labels
		// from the bundle.
		loadResources(Locale.getDefault());
		
		addComponentListener(this);
		
        windowState = new AppSettings(VisualMessageDataInfo.class);
		
		setTitle(resources.getString("menu.visualizemessagedata") + " [" + VisualMessageDataInfo.abbreviation + frameId + "]");

        URL url = AppResources.class.getResource("images/visualize_message_data.png");
        ImageIcon icon = new ImageIcon(url);
        setIconImage(icon.getImage());
        
        // Only the saved location is restored; the size always starts at the 1000x700 minimum.
        setSize(MIN_WIDTH, MIN_HEIGHT);
		constraints = new GridBagConstraints();
		getContentPane().setLayout(new GridBagLayout());
		
        setLocation(windowState.getLocation(0, 0));

		// Initialize the menu bar
        initMenuBar();
		
		// Initialize the tool bar 
		initToolBar();
		
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;

		contentPanel = new JPanel(new GridBagLayout());
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(0, 0, 0, 0);
		// Places the content panel below the tool bar, which sits at row 0. It spans 3 columns,
		// and the last argument becomes gridheight.
		addToContentPane(contentPanel, constraints, 0, 1, 3, 10);
		
		addWindowListener(new WindowCloseAdapter(this));
		// Must follow creation of contentPanel, because the splash is added into it.
		initImagePanel();

		// This anchor stays in the shared constraints and applies when createChart later adds the
		// chart panel.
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
     * The align argument is used as gridheight, so it is a count of grid rows.
     */
    private void addToContentPane(Component component, GridBagConstraints constraints, int column, int row, int width, int align)
    {
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.gridwidth = width;
        constraints.gridheight = align;
        getContentPane().add(component, constraints);
    }

    private void addToPanel(JPanel panel, Component component, GridBagConstraints constraints, int column, int row, int width, int align)
    {
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.gridwidth = width;
        constraints.gridheight = align;
        panel.add(component, constraints);
    }
    
	/**
	 * Fills the content panel with a white, etched splash image that stays until the first data
	 * point arrives.
	 */
	private void initImagePanel()
	{
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(0, 0, 0, 0);
        // Tells createChart that the splash image needs removing.
        splashShown = true;
        imageLabel = new JLabel(new ImageIcon(AppResources.class.getResource("images/dragonsheepish.gif")));
        imagePanel = new JPanel();
        imagePanel.setBorder(BorderFactory.createEtchedBorder());
        imagePanel.setBackground(Color.white);
        // imagePanel keeps JPanel's default FlowLayout, which ignores the constraints argument.
        imagePanel.add(imageLabel, constraints);
        constraints.insets = new Insets(0, 0, 0, 0);
        // gridwidth and gridheight of 50 override the REMAINDER width set above.
        addToPanel(contentPanel, imagePanel, constraints, 0, 2, 50, 50);

        SwingUtilities.updateComponentTreeUI(getContentPane());
	}

    /**
     * Called by addDataPoint on the first point of each run, so a previous chart is torn down here
     * before the new one is added.
     */
    private void createChart(TimeSeriesCollection [] dataset)
    {
        // splashShown is never cleared. On later calls Container.remove gets components that are
        // no longer children, and it leaves the panels unchanged.
        if (splashShown) {
            imagePanel.remove(imageLabel);
            contentPanel.remove(imagePanel);
        }

        if (chart != null)
        {
            contentPanel.remove(chartPanel);
            chart = null;
            chartPanel = null;
        }
        
        // Only dataset[0] goes in through the factory, with legend and tooltips on and URLs off.
        // Any further datasets are attached in the loop below.
        chart = ChartFactory.createTimeSeriesChart(resources.getString("menu.visualizemessagedata"), resources.getString("lbl.time"), resources.getString("dialog.value"), dataset[0], true, true, false);
        chart.setBackgroundPaint(Color.white);
        XYPlot xyPlot = chart.getXYPlot();
        xyPlot.setBackgroundPaint(Color.lightGray);
        xyPlot.setDomainGridlinePaint(Color.white);
        xyPlot.setRangeGridlinePaint(Color.white);
        ValueAxis domainAxis = null;
        domainAxis = xyPlot.getDomainAxis();
        // A fixed auto range of 60000 ms keeps the time axis as a sliding window of the last 60
        // seconds.
        domainAxis.setFixedAutoRange(60000D);
        ValueAxis rangeAxis = xyPlot.getRangeAxis();
        
        // Extra datasets get plot indexes from 1 up, each with its own renderer. addDataPoint
        // passes a one-element array, so this loop does not run for it.
        for (int i=1; i < dataset.length; i++)
        {
            xyPlot.setDataset(i, dataset[i]);
            xyPlot.setRenderer(i, new DefaultXYItemRenderer());
        }
        
        chartPanel = new ChartPanel(chart);
        
        LegendTitle lt = chart.getLegend();
        lt.setVerticalAlignment(VerticalAlignment.CENTER);
        lt.setPosition(RectangleEdge.BOTTOM);

        // Added at row 0 with gridheight 400, using whatever anchor, fill and weights remain in
        // the shared constraints.
        addToPanel(contentPanel, chartPanel, constraints, 0, 0, 1, 400);

        if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
        {
            contentPanel.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else
        {
            contentPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        
        // Makes the swapped-in chart show right away.
        setVisible(true);
        repaint();
    }  
    
	/**
	 * Utility method to initialize menu bar
	 */
	@SuppressWarnings("deprecation")
	private void initMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu(resources.getString("menu.file")); menuBar.add(fileMenu);
		JMenu mqttToolsMenu = new JMenu(resources.getString("menu.mqtttools")); menuBar.add(mqttToolsMenu);
		JMenu toolsMenu = new JMenu(resources.getString("menu.tools")); menuBar.add(toolsMenu);
		JMenu helpMenu = new JMenu(resources.getString("menu.help")); menuBar.add(helpMenu);
		
		// The action commands StartCmd, StopCmd and CloseCmd are routed through actionPerformed.
		// Stop starts disabled, since no worker is running yet.
		fileMenu.add(startMenuItem = MenuItemFactory.createMenuItem(resources.getString("button.start"), "images/16/green_ball.gif", this, "StartCmd", 0, 0, true));
		fileMenu.add(stopMenuItem = MenuItemFactory.createMenuItem(resources.getString("button.stop"), "images/16/stop_sign_red.gif", this, "StopCmd", 0, 0, false));
		fileMenu.add(MenuItemFactory.createMenuItem(resources.getString("menu.close"), "images/16/exit.gif", this, "CloseCmd", 0, 0, true));

		ToolsMenuBuilder tmBuilder = new ToolsMenuBuilder(resources);
		// Items added here also use this frame as their listener. Their commands fall through to
		// ToolLauncher or ExtraMenuCommands in actionPerformed.
		tmBuilder.addMenuItems(mqttToolsMenu, this);

        ExtraMenuBuilder emb = new ExtraMenuBuilder();
        
        emb.addMenuItems(toolsMenu, this);
		
        helpMenu.add(helpMenuItem = MenuItemFactory.createMenuItem(resources.getString("menu.help") + "...", "images/16/help.gif", this, "Help", 0, 0, true));  
		// F1 opens help, just like clicking the item.
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
   
        if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
        {
        	menuBar.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
        else 
        {
        	menuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        
		setJMenuBar(menuBar);
	}

	/**
	 * Utility method to initialize tool bar
	 */
	private void initToolBar()
	{
		Dimension tbButtonSize = new Dimension();
        tbButtonSize.setSize(1, 1);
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
		
		toolBar.add(startButton = createToolButton("images/16/green_ball.gif", resources.getString("button.start"), resources.getString("button.start"), "StartCmd", this, true));
		toolBar.add(stopButton = createToolButton("images/16/stop_sign_red.gif", resources.getString("button.stop"), resources.getString("button.stop"), "StopCmd", this, false));
		// Padding label that spaces the clock from the buttons.
		toolBar.add(new JLabel("           "));
		clockLabel = new ClockLabel("clock", 8);
		toolBar.add(clockLabel);
		// Placeholder text until the first data point sets the real time.
		toolBar.add(lastRefreshedLabel = new JLabel(resources.getString("popup.lastrefreshed") + ":  __:__:__    "));
		toolBar.add(new JLabel("             "));

		// Replaces the constraints object made in the constructor. All later layout in the
		// constructor and in createChart uses this new one.
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 0, 0, 0);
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
		
        if(ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight())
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
        
        // Tool bar goes in row 0 of the content pane, above the content panel in row 1.
        addToContentPane(toolBar, constraints, 0, 0, 1, 1);
	}

    private static JButton createToolButton(String imagePath, String text, String toolTip, String actionCommand, ActionListener target, boolean enabled)
    {
        JButton button = null;
    	// Width is the text width plus 55 for icon and padding, with a floor of 90. For example,
    	// 20 px of text gives 75, which is raised to 90, while 50 px gives 105. Height is fixed at
    	// 25.
    	int iMsgWidth = TextWidthCalculator.getTextWidth(text, new JLabel());
    	iMsgWidth += 55;
    	if (iMsgWidth < 90)
    	    iMsgWidth = 90;
        Dimension dimButtonSize = new Dimension(iMsgWidth, 25);
        button = new JButton(text);
        // A null path gives a text-only button.
        if (imagePath != null)
        {
            URL url = AppResources.class.getResource(imagePath);
            ImageIcon buttonImage = new ImageIcon(url);
            button.setIcon(buttonImage);            
        }
        button.setToolTipText(toolTip);
        button.setActionCommand(actionCommand);
        button.setPreferredSize(dimButtonSize);
        // Buttons start enabled, so only the disabled case needs a call.
        if (!enabled)
        {
        	button.setEnabled(enabled);
        }
        button.addActionListener(target);
        return button;
    }
    
    @SuppressWarnings("deprecation")
	void updateButtons(boolean listeningFlag)
    {
        // true means idle: start is enabled and stop disabled. false means running, the reverse.
        if (listeningFlag)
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
     * Called on Close and on window closing. The constructor restores only the location it stores.
     */
    final void saveWindowState()
    {
        Dimension size = getSize();
        int width = (int)size.getWidth();
        int height = (int)size.getHeight();
        // Negative values are clamped to 0. For example, a location of (-8, 20) is saved as (0,
        // 20).
        if(width < 0)
            width = 0;
        if(height < 0)
            height = 0;
        windowState.setSize(width, height);
        Point location = getLocation();
        int x = (int)location.getX();
        int y = (int)location.getY();
        if(x < 0)
            x = 0;
        if(y < 0)
            y = 0;
        windowState.setLocation(x, y);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
		Object eventSource = evt.getSource();
		String actionCommand = evt.getActionCommand();

		// Read on every event so the separate-JVM choice reflects current settings.
		UiSettings ui = new UiSettings();
		
		// The button is matched by identity and the menu item by its command; both carry StartCmd.
		if (eventSource == startButton || actionCommand.equals("StartCmd"))
		{
			// The dialog is created once and reused. On reuse it reloads its settings. The worker
			// is started later, by StartVisualizerAction, when the dialog fires its action.
			if (subscriptionDialog == null)
			{
				subscriptionDialog = new TopicMaskDialog(resources, this, null);
				subscriptionDialog.setActionListener(new StartVisualizerAction(this));
			}
			else
			{
				subscriptionDialog.reloadSettings();
			}
			subscriptionDialog.setVisible(true);
		}
		else if (eventSource == stopButton || actionCommand.equals("StopCmd"))
		{
			// Set before cancelling, so closeWindow will not cancel again. Clearing seriesCreated
			// makes the next run build a new chart.
			stopRequested = true;
			seriesCreated = false;
			
			if (refreshWorker != null)
			{
				refreshWorker.cancel();
				refreshWorker.interrupt();
			}
			// Cleared even when no worker existed, so closeWindow sees nothing to cancel.
			refreshWorker = null;  
			
			updateButtons(true);
		}
        else if (actionCommand.equals("CloseCmd"))
        {
            saveWindowState();
            closeWindow();
        }
        else
        {
        	// ToolLauncher gets the first chance, then ExtraMenuCommands; each returns true when
        	// it handled the command. Only commands neither handles reach the Help check.
        	if (!ToolLauncher.launch(ui.isSeparateJVM(), actionCommand))
        	{
        		if (!ExtraMenuCommands.launch(ui.isSeparateJVM(), actionCommand))
        		{
	        		if (actionCommand.equals("Help"))
					{
						try 
						{
							// The user-guide URL comes from a system property. Any failure is
							// printed and shown in an error dialog.
							BrowserLauncher.openUrl(System.getProperty("Calvovia.User.Guide"));
						}
						catch (Exception e) 
						{
							e.printStackTrace();
							new MessageDialog(this, e.getLocalizedMessage(), resources.getString("popup.error"), JOptionPane.ERROR_MESSAGE, null);
						}
					}
	                else
	                {
	                    DebugLog.log("Unknown action command: " + actionCommand);
	                }
        		}
        	}
        }
    }		

	/**
	 * Appends a value stamped with the current millisecond to the single series, and refreshes the
	 * clock and last-refreshed label.
	 */
	public void addDataPoint(String topic, double value)
	{
		DebugLog.log("");
		
		try
		{
			clockLabel.refresh(true);
	 		Millisecond time = new Millisecond(new Date());
	
	        // The first point after Start or Stop names the series after its own topic. Later
	        // points go into the same series whatever their topic.
	        if (!seriesCreated)
	        {
	        	timeSeries = new TimeSeries[1];
	 	        TimeSeriesCollection [] dataSet = new TimeSeriesCollection [1]; 
	
	            timeSeries[0] = new TimeSeries(topic);
	            dataSet[0] = new TimeSeriesCollection(timeSeries[0]);
	            createChart(dataSet);
	            seriesCreated = true;
	        }
	        // TimeSeries.add throws when the millisecond already holds a value, for example two
	        // points within the same millisecond. The catch then drops the value and skips the
	        // label update.
	        timeSeries[0].add(time, value);
	
	        lastRefreshedLabel.setText(resources.getString("popup.lastrefreshed") + ":" + ' ' + timeFormat.format(new Date()));
		}
		catch (Exception e)
		{
			// Any exception in the block above lands here and is logged with this same
			// duplicate-time message.
			DebugLog.log("Exception: Duplicate time for topic='" + topic + "' : value='" + value + "'");
		}
	}

	
    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentHidden(ComponentEvent e)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentResized(ComponentEvent e) 
    {
        int width = getWidth();
        int height = getHeight();
        boolean changed = false;

        // Enforces the 1000x700 minimum. For example, dragging to 800x900 makes this call
        // setSize(1000, 900).
        if(width < MIN_WIDTH)
        {
        	changed = true;
        	width = MIN_WIDTH;
        }
        
        if(height < MIN_HEIGHT)
        {
        	changed = true;
        	height = MIN_HEIGHT;
        }

        // setSize raises another resize event. Because that event finds both sides at or above the
        // minimum, it does nothing, and the handler does not recurse.
        if(changed)
        {
        	setSize(width, height);
            SwingUtilities.updateComponentTreeUI(getContentPane());
            // The chart panel only exists once the first data point arrived
            if (chartPanel != null)
            {
                SwingUtilities.updateComponentTreeUI(chartPanel);
            }
            
            repaint();
        } 
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
    }

    /**
     * Shared by CloseCmd and WindowCloseAdapter.
     */
    void closeWindow()
    {
    	if (refreshWorker != null)
        {
        	// A worker still running, with no Stop since it started, is cancelled and interrupted
        	// before the frame is disposed.
        	if (!stopRequested) 
        	{
	        	refreshWorker.cancel();
	        	refreshWorker.interrupt();
        	}
        }
        // Set so that a later call does not cancel the same worker again.
        stopRequested = true; 
        setVisible(false);
        dispose();
    }
    
	private void loadResources(Locale loc)
    {
		// The bundle is picked for the given locale, and the constructor passes the JVM default.
		String bundleName = "com.calvovia.mmes.lang/Lang";  
		
		resources = ResourceBundle.getBundle(bundleName, loc); 	       
    }

	/**
	 * Does nothing; this frame takes its profile from the subscription dialog instead.
	 */
	@Override
	public void open(BrokerProfile profile, ConnectionEntry ce, boolean cd, boolean reconnect)
	{
	}
}
