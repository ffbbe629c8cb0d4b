package com.valtarel.remote.ui.setup.bmwservice;

import com.valtarel.remote.ui.common.base.TemplateController;

/**
 * Controller of BMWServiceActivity. The activity places the calls itself, so the template
 * behaviour (top panel buttons) is all this screen needs.
 */
public class BMWServiceController extends TemplateController {

}
