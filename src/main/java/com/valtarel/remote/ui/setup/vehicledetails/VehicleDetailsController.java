package com.valtarel.remote.ui.setup.vehicledetails;

import com.valtarel.remote.ui.common.base.TemplateController;

/**
 * Controller of VehicleDetailsActivity. The activity binds the vehicle data and image from its
 * intent extras, so the template behaviour (top panel buttons) is all this screen needs.
 */
public class VehicleDetailsController extends TemplateController {

}
