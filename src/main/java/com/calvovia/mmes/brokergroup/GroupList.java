/*
 * A single-selection list of the broker profiles in one group, drawn by the broker list renderer
 * with a dark green selection background. One constructor loads the profiles of a named group from
 * the store, subject to the license check; the other builds an empty list for a group just
 * created. In right-to-left locales the list is mirrored and given a fixed preferred size.
 */
package com.calvovia.mmes.brokergroup;

import com.calvovia.common.license.LicenseChecker;
import com.calvovia.common.license.MachineId;
import com.calvovia.common.license.LicenseConfig;
import com.calvovia.common.ui.model.ItemListModel;
import com.calvovia.common.license.LicenseKeyStore;
import com.calvovia.mmes.MMES;
import com.calvovia.mmes.broker.BrokerDatabase;
import com.calvovia.mmes.broker2.AppConstants;
import com.calvovia.mmes.broker2.BrokerProfile;
import com.calvovia.mmes.brokerlist.BrokerListRenderer;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * This class represents a group of brokers in a JList object. 
 * 
 */
public class GroupList extends JList
{
   /**
    * Set only by the loading constructor. The empty-list constructor leaves it null.
    */
   private BrokerDatabase	store	= null;

   /**
    * The model has to be loaded first, because visibleRowCount is read from its size.
    */
   public GroupList(BrokerDatabase store, String groupName, int width)
   {
      this.store = store;

      setModel(loadBrokers(groupName));
      setCellRenderer(new BrokerListRenderer());
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
      // Used only for the right-to-left preferred height, at 16 pixels per row: for example, 5
      // profiles give a 155 by 80 size.
      int visibleRowCount = getModel().getSize();
      setSelectionBackground(AppConstants.COLOR_DARK_GREEN);
      
      if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
         applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      else
      {
         applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
         // Left-to-right lists keep the size that Swing computes. Only mirrored lists get this
         // fixed size.
         setPreferredSize(new Dimension(width, visibleRowCount*16));
      }
   } //-- GroupList --
   
   /**
    * Builds an empty list for a group with no brokers yet. Its right-to-left height is a fixed 50
    * pixels instead of a per-row value.
    */
   public GroupList(int width)
   {
      setModel(new ItemListModel());
      setCellRenderer(new BrokerListRenderer());
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
      setSelectionBackground(AppConstants.COLOR_DARK_GREEN);

      if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
         applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      else
      {
         applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
         setPreferredSize(new Dimension(width, 50));
      }
   } //-- GroupList --

   /**
    * Builds the model from the store's brokers for the group, skipping null entries.
    */
   private ItemListModel loadBrokers(String groupName)
   {
      ItemListModel listModel = new ItemListModel();
      
      ArrayList<BrokerProfile> allBrokers = store.getBrokersInGroup(groupName);
      
      // Licensed installs show every broker in the group.
      if (isLicensed() == true)
      {
   	   for (BrokerProfile broker : allBrokers)
         {
            if (broker != null)
               listModel.addItem(broker);
         }
      }
      else
      {
         // Unlicensed installs show at most the first broker the store returns, and an empty group
         // yields an empty model.
         if (allBrokers.size() > 0)
         {
            BrokerProfile prof = allBrokers.get(0);
            if (prof != null)
               listModel.addItem(prof);
         }
      }
      
      if (ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight()) 
         applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      else
         applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

      return listModel;
   } //-- loadBrokers --

   /**
    * Same check as in BrokerGroupPanel: an empty key means unlicensed, and only a checker result
    * of 'G' counts as licensed.
    */
   private boolean isLicensed()
   {      
      boolean licensed = false;
      LicenseConfig config = new LicenseConfig(MMES.class);
      LicenseChecker checker = new LicenseChecker();
      
      if ("".equals(config.getLicenseKey()) == false)
      {
         char decode = checker.check("MMES", config.getLicenseKey(), config.getLicenseName(), MachineId.getId(), LicenseKeyStore.getKey());
         if ('G' == decode)
            licensed = true;     
      }
      
      return licensed;     
   } //-- isLicensed --
} //-- class GroupList --
