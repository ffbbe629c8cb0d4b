/*
 * Shows support markets fetched from the backend and opens a contact dialog for the tapped one.
 * onCreateView starts an account-support request whose MarketLoadCallback holds this fragment and
 * the request. populateMarkets turns a result into list labels, keeping only markets whose name
 * contains CN, HK or MO. It records those markets in the same order in the markets field, so a
 * list position maps back to its market. A null result or an empty market list hides both the
 * progress bar and the list.
 */
package de.torvatec.android.commons.gcdmPassword;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.torvatec.android.common.util.L;
import de.torvatec.android.commons.Ids;
import de.torvatec.android.commons.Layouts;
import de.torvatec.android.commons.util.ContactInfoAdapter;
import de.torvatec.android.remote.communication.CommunicationClient;
import de.torvatec.android.remote.model.dto.AccountSupportList;
import de.torvatec.android.remote.model.dto.AccountSupportList$Market;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentChinaUsernameInfo extends Fragment {

    private ListView countriesListView;
    private ProgressBar progressBar;
    
    /**
     * Kept parallel to the labels from buildMarketLabels; cleared and refilled on each build so
     * that adapter positions index it directly.
     */
    private final ArrayList<AccountSupportList$Market> markets = new ArrayList<AccountSupportList$Market>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_username_info, container, false);
        countriesListView = (ListView) view.findViewById(Ids.contact_countries_list_view);
        progressBar = (ProgressBar) view.findViewById(Ids.contact_progress_bar);

        // The callback is created first so the request can be built with it; the request is then
        // stored in callback.session and executed in the same expression.
        MarketLoadCallback callback = new MarketLoadCallback(this);
        (callback.session = CommunicationClient.createAccountSupportRequest(getActivity(), callback)).execute();
        return view;
    }

    private void populateMarkets(AccountSupportList marketList) {
        // Logging only; the null checks below decide what is shown.
        if (marketList != null && marketList.getMarketList() != null) {
            L.info("AccountSupportList is " + marketList.getMarketList().size());
        }
        if (marketList == null) {
            hideList();
        } else {
            @SuppressWarnings("unchecked")
            List<AccountSupportList$Market> markets = marketList.getMarketList();

            if (markets == null || markets.isEmpty()) {
                hideList();
            } else {
                // The progress bar is hidden here only when there are markets; the empty cases
                // hide it in hideList.
                progressBar.setVisibility(View.GONE);

                // The adapter is set only while the fragment is added, because getActivity returns
                // null when the fragment is not attached. The click listener below is set in
                // either case.
                if (isAdded() && marketList != null) {
                    ContactInfoAdapter adapter = new ContactInfoAdapter(getActivity(),
                            Layouts.list_item_contact_info, buildMarketLabels(marketList));
                    countriesListView.setAdapter(adapter);
                }

                countriesListView.setOnItemClickListener(new MarketItemClickListener(this));
            }
        }
    }

    final void hideList() {
        progressBar.setVisibility(View.GONE);
        countriesListView.setVisibility(View.GONE);
    }

    private List<String> buildMarketLabels(AccountSupportList marketList) {
        ArrayList<String> labels = new ArrayList<String>();
        markets.clear();

        // CN is tested first, so a name containing both CN and HK is labelled as CN. CN labels
        // come from getCountryName, while HK and MO labels use the market's display name. Markets
        // matching none of the three get no label and are not stored.
        for (AccountSupportList$Market market : marketList.getMarketList()) {
        	if (market.getMarketName().contains("CN")) {
	            labels.add(getCountryName(market));
	            markets.add(market);
        	}else
        		if (market.getMarketName().contains("HK")){
				labels.add(market.getDisplayName());
				markets.add(market);
        		}else
        			if (market.getMarketName().contains("MO")){
						labels.add(market.getDisplayName());
						markets.add(market);
        			}
        }
        return labels;
    }

    private String getCountryName(AccountSupportList$Market market) {
        // Example: market name "CN" gives new Locale("", "CN").getDisplayCountry(), the region
        // name in the device's default language.
        return new Locale("", market.getMarketName()).getDisplayCountry();
    }

    /**
     * position indexes markets directly; this holds because the labels and markets lists are
     * filled in the same loop.
     */
    private void onMarketClicked(int position) {
        showContactDialog(markets.get(position));
    }

    private void showContactDialog(AccountSupportList$Market market) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(market.getDisplayName());
        builder.setView(createContactView(market));
        AlertDialog alertDialog = builder.create();
        // A tap outside the dialog closes it.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * The phone part is shown only when getPhone is non-null and non-empty, but the button shows
     * getDisplayPhone. The website part needs a non-null, non-empty getUrlContact and shows that
     * URL. A part without data has both its title and its button hidden. The view is inflated with
     * no parent because the dialog attaches it.
     */
    private View createContactView(AccountSupportList$Market market) {
        View view = LayoutInflater.from(getActivity()).inflate(Layouts.dialog_contact_info, null);

        boolean supportPhone = market.getPhone() != null && !"".equalsIgnoreCase(market.getPhone());
        boolean supportWebsite = market.getUrlContact() != null && !"".equalsIgnoreCase(market.getUrlContact());

        TextView phoneTitle = (TextView) view.findViewById(Ids.dialog_contact_info_phone_title);
        Button phoneButton = (Button) view.findViewById(Ids.dialog_contact_info_phone_button);
        TextView websiteTitle = (TextView) view.findViewById(Ids.dialog_contact_info_website_title);
        Button websiteButton = (Button) view.findViewById(Ids.dialog_contact_info_website_button);

        if (supportPhone) {
            phoneButton.setText(market.getDisplayPhone());
            phoneButton.setOnClickListener(new PhoneClickListener(
            		this, market 
            ));
        } else {
            phoneTitle.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
        }

        if (supportWebsite) {
            websiteButton.setText(market.getUrlContact());
            websiteButton.setOnClickListener(new WebsiteClickListener(
                this, market
            ));
        } else {
            websiteTitle.setVisibility(View.GONE);
            websiteButton.setVisibility(View.GONE);
        }

        return view;
    }

}
