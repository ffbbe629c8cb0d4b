package com.valtarel.remote.ui.setup.tos;

import com.valtarel.remote.ui.common.base.AbstractController;

/**
 * Controller of GoogleTOSActivity. The activity loads the terms page into its WebView itself, so
 * the base controller behaviour is all this screen needs.
 */
public class GoogleTOSController extends AbstractController<GoogleTOSActivity> {

}
