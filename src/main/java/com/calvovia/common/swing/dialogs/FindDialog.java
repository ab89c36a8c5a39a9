package com.calvovia.common.swing.dialogs;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Non-modal find box: a search text and a "Find next" button. Each search (the button, or Enter
 * as its default) calls the find listener with the command "FindNext"; the listener reads
 * getText(). Closing the box calls the close listener once. The position is handed in and read
 * back as a Dimension holding x and y; (0,0) centres the box on its owner.
 */
public class FindDialog extends JDialog
{
	private final JFrame owner;
	private final JTextField textField = new JTextField(30);
	private ActionListener findListener;
	private ActionListener closeListener;
	private Dimension position = new Dimension(0, 0);

	/**
	 * @param findListener called for each search, may be null and set later
	 */
	public FindDialog(JFrame owner, ActionListener findListener)
	{
		super(owner, false);
		DebugLog.log("");
		this.owner = owner;
		this.findListener = findListener;
		ResourceBundle bundle = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		setTitle(bundle.getString("menu.find"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JButton findButton = new JButton(bundle.getString("menu.findnext"));
		findButton.addActionListener(e -> fireFind());
		JButton closeButton = new JButton(bundle.getString("button.close"));
		closeButton.addActionListener(e -> dispose());

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		panel.add(new JLabel(bundle.getString("lbl.findwhat")));
		panel.add(textField);
		panel.add(findButton);
		panel.add(closeButton);
		setContentPane(panel);
		getRootPane().setDefaultButton(findButton);

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				if (closeListener != null)
				{
					closeListener.actionPerformed(new ActionEvent(FindDialog.this, ActionEvent.ACTION_PERFORMED, "Close"));
				}
			}
		});
	}

	public void setText(String text)
	{
		textField.setText(text);
	}

	public String getText()
	{
		return textField.getText();
	}

	public void setPosition(Dimension position)
	{
		this.position = position;
	}

	/**
	 * The current location as a Dimension (width = x, height = y).
	 */
	public Dimension getPosition()
	{
		return new Dimension(getX(), getY());
	}

	public void setFindListener(ActionListener listener)
	{
		findListener = listener;
	}

	public void setCloseListener(ActionListener listener)
	{
		closeListener = listener;
	}

	public void showDialog()
	{
		DebugLog.log("");
		pack();
		if (position.width == 0 && position.height == 0)
		{
			setLocationRelativeTo(owner);
		}
		else
		{
			setLocation(position.width, position.height);
		}
		textField.selectAll();
		setVisible(true);
	}

	private void fireFind()
	{
		if (findListener != null)
		{
			findListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FindNext"));
		}
	}
}
