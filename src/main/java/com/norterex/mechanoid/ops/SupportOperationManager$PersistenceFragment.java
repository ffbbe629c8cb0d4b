/*
 * Support-library fragment that passes its saved state and its start and stop callbacks to the
 * OperationManagerBase returned by a(). When a() gives null, onActivityCreated keeps the incoming
 * bundle in field b instead, and the other three callbacks call the private b() in place of the
 * manager.
 */
package com.norterex.mechanoid.ops;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SupportOperationManager$PersistenceFragment extends Fragment {
			
		private Bundle b;
		private OperationManagerBase a;

		public OperationManagerBase a() {
			return a;
		}
		
		@Override
		public void onActivityCreated (Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			OperationManagerBase manager = a();
			
			if(manager == null) {
				// The bundle is kept only in this no-manager case; with a manager it is handed
				// over right away.
				b = savedInstanceState;
			} else {
				manager.a(savedInstanceState);
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			
			OperationManagerBase manager = a();
			
			if(manager != null) {
				manager.b(outState);
			} else {
				b();
			}
		}
		
		@Override
		public void onStart() {
			super.onStart();
			
			OperationManagerBase manager = a();
			
			if(manager != null) {
				manager.a();
			} else {
				b();
			}
		}
		
		@Override
		public void onStop() {
			super.onStop();
			
			OperationManagerBase manager = a();
			
			if(manager != null) {
				manager.b();
			} else {
				b();
			}
		}
		
		private void b() {
			getFragmentManager().a().a(this).c();
		}
		
	}
