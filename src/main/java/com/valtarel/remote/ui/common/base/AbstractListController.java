/*
 * Controller base bound to AbstractListActivity, adding nothing to AbstractController.
 */
package com.valtarel.remote.ui.common.base;

public abstract class AbstractListController extends AbstractController<AbstractListActivity> {

}
