/*
 * Pager adapter with two fixed pages for the map suggestions screen. It builds each page's
 * fragment through MapSuggestionsActivity.createSectionFragment with a stored map location, and it
 * supplies upper-cased tab titles. setLocation must run before pages are created, since getItem
 * passes the stored coordinates, which start at 0.
 */
package com.torvatec.remote.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvatec.remote.StringRes;

import java.util.Locale;

public class MapSuggestionsActivity$SectionsPagerAdapter extends FragmentPagerAdapter
{

   private final MapSuggestionsActivity host;
   private double latitude;
   private double longitude;

   /**
    * Used only for string lookups in getPageTitle; MapSuggestionsActivity passes the same activity
    * for both constructor arguments.
    */
   final MapSuggestionsActivity activity;

   public MapSuggestionsActivity$SectionsPagerAdapter(MapSuggestionsActivity context, MapSuggestionsActivity activity)
   {
      super(activity.getSupportFragmentManager());
      this.activity = context;
      this.host = activity;
   }

   public void setLocation(double latitude, double longitude)
   {
      this.latitude = latitude;
      this.longitude = longitude;
   }

   /**
    * Section numbers are one-based: page 0 becomes section 1 and page 1 becomes section 2.
    */
   @Override
   public Fragment getItem(int position)
   {
      // getItem is called to instantiate the fragment for the given
      // page.
      return MapSuggestionsActivity.createSectionFragment(host, position + 1, latitude, longitude);
   }

   @Override
   public int getCount()
   {
      // Show 2 total pages.
      return 2;
   }

   /**
    * Titles are upper-cased with the default locale; positions other than 0 and 1 return null.
    */
   @Override
   public CharSequence getPageTitle(int position)
   {
      String title = null;

      Locale l = Locale.getDefault();
      switch (position)
      {
         case 0:
            title = activity.getString(StringRes.SID_MYBMW_LIST_LAST_SEARCHED).toUpperCase(l);
            break;
         case 1:
            title = activity.getString(StringRes.SID_MYBMW_ADDRESS_CONTACTS).toUpperCase(l);
            break;
      }
      return title;
   }
}
