/*
 * Lists the support markets from AccountSupportCache by display name and, when one is tapped,
 * shows a dialog with that market's phone and website. The list and the click handler both read
 * the cached market list and match by position, so the cache must hold the same list from onCreate
 * until the tap. Each contact option appears only when its value is present; a phone tap goes to
 * dialNumber and a website tap to an ACTION_VIEW intent.
 */
package com.torvatec.remote.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.adapters.ContactInfoAdapter;
import com.torvatec.remote.data.AccountSupportCache;
import com.torvatec.remote.util.LogTag;

import de.torvatec.android.common.util.L;
import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.dto.AccountSupportList;
import de.torvatec.android.remote.model.dto.AccountSupportList$Market;
import de.torvatec.android.remote.model.dto.ServiceStatusData$ServiceType;

import java.util.ArrayList;
import java.util.List;

public class PasswordResetHelpActivity extends BaseActivity
{

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(LayoutRes.activity_password_reset_help);
      openNavigationDrawer();
      // The countries list is built from the cache once, at creation.
      setupCountriesList();
   }

   @Override
   public void handleServiceStatus(final ServiceStatusData$ServiceType serviceType, final ServiceStatus serviceStatus)
   {

   }

   private void setupCountriesList()
   {
      final ListView listView = (ListView) findViewById(IdRes.password_reset_countries_list_view);

      // Each row shows one market display name through ContactInfoAdapter.
      final ListAdapter adapter = new ContactInfoAdapter(this,
               LayoutRes.list_item_contact_info, buildCountryNames());
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            onMarketSelected(position);
         }
      });

   }

   /**
    * The list position indexes straight into the cached market list, e.g. the third row opens the
    * market at index 2.
    */
   private void onMarketSelected(final int position)
   {
      AccountSupportList supportList = AccountSupportCache.getAccountSupportList();
      AccountSupportList$Market market = (AccountSupportList$Market) supportList.getMarketList().get(position);
      showMarketDialog(market);
   }

   private void showMarketDialog(final AccountSupportList$Market market)
   {
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
      alertBuilder.setTitle(market.getDisplayName());
      alertBuilder.setView(createMarketView(market));

      final AlertDialog dialog = alertBuilder.create();
      // The dialog has no buttons; touching outside closes it.
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
   }

   private View createMarketView(final AccountSupportList$Market market)
   {
      final View view = LayoutInflater.from(this).inflate(LayoutRes.dialog_password_reset_info, null);

      // A null or empty phone or URL hides both the title and the button for it.
      boolean hasPhoneNumber = (market.getPhone() != null) && !market.getPhone().equalsIgnoreCase("");
      boolean hasUrl = (market.getUrl() != null) && !market.getUrl().equalsIgnoreCase("");

      final TextView phoneTitle = (TextView) view.findViewById(IdRes.dialog_password_info_phone_title);
      final Button callBtn = (Button) view.findViewById(IdRes.dialog_password_info_phone_button);
      final TextView websiteTitle = (TextView) view.findViewById(IdRes.dialog_password_info_website_title);
      final Button visitBtn = (Button) view.findViewById(IdRes.dialog_password_info_website_button);

      if (hasPhoneNumber)
      {
         // The button shows the display form of the number, while a click dials market.getPhone().
         callBtn.setText(market.getDisplayPhone());
         callBtn.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               onPhoneNumberSelected(market);
            }
         });
      }
      else
      {
         phoneTitle.setVisibility(View.GONE);
         callBtn.setVisibility(View.GONE);
      }

      if (hasUrl)
      {
         // The raw URL is both the button label and the intent data.
         visitBtn.setText(market.getUrl());
         visitBtn.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               onWebsiteSelected(market);
            }
         });
      }
      else
      {
         websiteTitle.setVisibility(View.GONE);
         visitBtn.setVisibility(View.GONE);
      }
      return view;
   }

   private void onPhoneNumberSelected(final AccountSupportList$Market market)
   {
      L.debug(LogTag.getTag(getClass()), "onPhoneNumberSelected: " + market.getPhone());
      dialNumber(market.getPhone());
   }

   final void onWebsiteSelected(final AccountSupportList$Market market)
   {
      L.debug(LogTag.getTag(getClass()), "onWebsiteSelected: " + market.getUrl());
      // ACTION_VIEW lets the system choose an app for the URL; startActivity throws
      // ActivityNotFoundException if none can handle it.
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(market.getUrl()));
      startActivity(i);
   }

   private List<String> buildCountryNames()
   {
      // Names are added in market list order, so row positions match list indexes for
      // onMarketSelected.
      AccountSupportList supportList = AccountSupportCache.getAccountSupportList();
      List<String> countryNames = new ArrayList<String>();
      for (int index = 0; index < supportList.getMarketList().size(); index++)
      {
         countryNames.add(((AccountSupportList$Market) supportList.getMarketList().get(index)).getDisplayName());
      }
      return countryNames;
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }
}
