package com.calvovia.common.gui.menu;

import com.calvovia.common.gui.settings.AppSettings;
import com.calvovia.common.gui.util.DebugLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Adds the language sub-menu: one radio item per language whose Lang bundle ships, i.e. for which
 * com/calvovia/mmes/lang/Lang[_xx[_YY]].properties is on the class path; the base Lang.properties
 * is English. Choosing a language stores it in AppSettings(prefsClass), makes it the default
 * locale and sends "NewLanguage" to the owner, which rebuilds its window.
 */
public class LanguageMenuBuilder
{
	private static final String BUNDLE_PATH = "com/calvovia/mmes/lang/Lang";

	private final ActionListener owner;
	private final Class<?> prefsClass;

	public LanguageMenuBuilder(ActionListener owner, Class<?> prefsClass)
	{
		DebugLog.log("");
		this.owner = owner;
		this.prefsClass = prefsClass;
	}

	public void addTo(JMenu menu)
	{
		DebugLog.log("");
		ResourceBundle messages = ResourceBundle.getBundle("com.calvovia.mmes.lang/Lang");
		JMenu languageMenu = new JMenu(messages.getString("menu.language"));
		ButtonGroup group = new ButtonGroup();

		List<Locale> locales = findLocales();
		Locale current = Locale.getDefault();
		Locale selected = Locale.ENGLISH;
		for (Locale locale : locales)
		{
			if (locale.getLanguage().equals(current.getLanguage())
					&& (locale.getCountry().isEmpty() || locale.getCountry().equals(current.getCountry())))
			{
				selected = locale;
			}
		}

		for (final Locale locale : locales)
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(locale.getDisplayName(locale), locale.equals(selected));
			item.setActionCommand("NewLanguage");
			item.addActionListener(e -> choose(locale, e));
			group.add(item);
			languageMenu.add(item);
		}
		menu.add(languageMenu);
	}

	private void choose(Locale locale, ActionEvent e)
	{
		DebugLog.log("locale=" + locale);
		new AppSettings(prefsClass).setLocale(locale);
		Locale.setDefault(locale);
		owner.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "NewLanguage"));
	}

	/**
	 * English for the base bundle, then every JVM locale that has its own Lang file.
	 */
	private static List<Locale> findLocales()
	{
		List<Locale> locales = new ArrayList<>();
		ClassLoader loader = LanguageMenuBuilder.class.getClassLoader();
		if (loader.getResource(BUNDLE_PATH + ".properties") != null)
		{
			locales.add(Locale.ENGLISH);
		}
		for (Locale locale : Locale.getAvailableLocales())
		{
			if (!locale.getLanguage().isEmpty() && locale.getVariant().isEmpty() && locale.getScript().isEmpty()
					&& loader.getResource(BUNDLE_PATH + "_" + locale + ".properties") != null)
			{
				locales.add(locale);
			}
		}
		return locales;
	}
}
