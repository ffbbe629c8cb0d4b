/*
 * Contacts tab that lists contacts from a ContactLoader and shows a floating letter while the list
 * scrolls. findViews runs after onAttach has stored activity2. It creates the loader and uses it
 * as the click handler, the adapter source and the load listener. The scroll listener feeds
 * showLetter, which shows the overlay and reschedules hideRunnable so the overlay hides once
 * scrolling pauses. Text passed to b replaces the stored query and triggers a new load only when
 * it changed, and a picked contact goes to the host's selection listener.
 */
package com.torvatec.remote.activities.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.q;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.common.dao.ContactItem;
import com.torvatec.remote.contacts.ContactClickListener;
import com.torvatec.remote.contacts.ContactListAdapter;
import com.torvatec.remote.contacts.ContactLoader;

public class ContactChooserTabFragment
  extends BaseSuggestionTabFragment implements q, ContactClickListener
{
  private String query;
  private LayoutInflater inflater;
  ContactLoader loader;
  private Handler handler;
  TextView letterOverlay;
  WindowManager windowManager;
  private String currentLetter;
  private FragmentActivity activity2;
  private boolean overlayShown;
  boolean active;
  /**
   * A single shared instance, so removeCallbacks in showLetter can cancel the pending hide.
   */
  private final Runnable hideRunnable = new HideLetterTask(this);
  @Override
  protected void findViews(View v)
  {
    super.findViews(v);
    inflater = ((LayoutInflater)getActivity().getSystemService("layout_inflater"));
    windowManager = ((WindowManager)getActivity().getSystemService("window"));
    emptyView.setText(getResources().getString(StringRes.SID_MYBMW_MAPSEARCH_NO_ITEMS_FOUND));

    // activity2 was set in onAttach, which runs before the view is created.
    loader = new ContactLoader(activity2);
    listView.setOnItemClickListener(loader);
    listView.setAdapter(loader.getAdapter());
    listView.setOnScrollListener(scrollListener);
    loader.setListener(this);

    setupOverlay();
  }

  private void setupOverlay()
  {
    // Inflated without a parent and kept invisible until showLetter runs while active is set.
    letterOverlay = ((TextView)inflater.inflate(LayoutRes.list_selected_letter, null));
    letterOverlay.setVisibility(View.INVISIBLE);
    handler = new Handler();
    handler.post(new ShowLetterTask(this));
  }

  final void hideLetter()
  {
    if (overlayShown) {
      overlayShown = false;
      letterOverlay.setVisibility(View.INVISIBLE);
    }
  }

  final void showLetter(String letter)
  {
    if (active) {
      // The overlay is made visible only on the first letter after a hide; later calls just change
      // its text.
      if (!overlayShown && letter != currentLetter) {
        overlayShown = true;
        letterOverlay.setVisibility(View.VISIBLE);
      }
      letterOverlay.setText(letter);
      handler.removeCallbacks(hideRunnable);
      // Each call pushes the hide back, so the overlay disappears once no letter has arrived for
      // the default scroll delay.
      handler.postDelayed(hideRunnable, ViewConfiguration.getScrollDefaultDelay());
      currentLetter = letter;
    }
  }

  private final AbsListView.OnScrollListener scrollListener = 
    new LetterScrollListener(this);
  @Override
  protected int getLayoutResId() { return LayoutRes.fragment_contact_chooser; }


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    activity2 = getActivity();
    setHasOptionsMenu(true);
  }

  @Override
  public boolean b(String newText)
  {
    // Empty text and null count as the same query. Going from null to "" returns early with no
    // reload, while "ab" to "abc" stores the new text and reloads.
    if (TextUtils.isEmpty(newText)) {
      newText = null;
    }
    if (((query == null) && (newText == null)) || ((query != null) && (query.equals(newText))))
    {
      return true;
    }
    query = newText;

    activity2.f().b(0, null, loader);

    return true;
  }

  @Override
  public boolean a(String query) {
    return true;
  }

  @Override
  public void onContactClick(Cursor cursor, ContactListAdapter adapter, int position, long id) {
    // Clicks are dropped when the host does not implement ContactSelectionListener.
    if (listener != null) {
      ContactItem contact = adapter.getContact(cursor);
      listener.onContactSelected(contact);
    }
  }

  @Override
  public void onContactsLoaded() {
  }
}
