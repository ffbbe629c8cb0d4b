/*
 * Starts remote vehicle commands and status refreshes, then folds their results back into stored
 * user and vehicle data. Most start methods get the current vehicle from the application's vehicle
 * data facade and build an anonymous subclass of a remote-service task. That subclass shows a
 * progress dialog in onPreExecute and dismisses it once the request is placed or placing fails,
 * and the method then calls execute. State-of-charge results from the electric-vehicle tasks go
 * through integrateNewDataFromGetSOC. It merges home and work locations, vehicle data, timers and
 * position state, then fires the application's change notifications. The start methods write
 * initialLocation and showLocationMessage before executing, and callbacks read them later, so a
 * newer start call changes what a still-running task's callback sees. Timer helpers compute the
 * minutes until preconditioning, and startSetTimer saves a timer change before the request and
 * restores its date on error.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.CountDownTimer;

import com.amap.mapapi.core.GeoPoint;
import com.valtarel.remote.R;
import com.valtarel.remote.application.AppStateEnum;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.application.PositionStateEnum;
import com.valtarel.remote.data.entities.CClimaVehicleTimerBE;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.RemoteServiceExecutionInfoBE;
import com.valtarel.remote.data.entities.RemoteServiceTypeEnum;
import com.valtarel.remote.data.entities.UserSettingsBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleTimerBE;
import com.valtarel.remote.data.transfer.BasePlacemarkTO;
import com.valtarel.remote.exception.ErrorCodeException;
import com.valtarel.remote.serveraccess.common.FetchAndPollStatusCodeEnum;
import com.valtarel.remote.serveraccess.google.ReverseGeocoderTask;
import com.valtarel.remote.ui.command.mapinfo.MapInfoActivity;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.ui.common.base.UpdateableAddressDisplay;
import com.valtarel.remote.utils.DateUtils;
import com.valtarel.remote.utils.DistanceUtil;
import com.valtarel.remote.utils.LocationUtils;
import com.valtarel.remote.utils.MeasurementUtils;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.UIUtils;
import com.valtarel.remote.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This is responsible for encapsulating all the actions/contact with the server access.
 *
 */
public class RemoteServiceManager {
    /**
     * Log tag for messages this manager logs itself; the anonymous task subclasses log through
     * their own getTag() instead.
     */
    private static final String TAG = Utils.getTag(RemoteServiceManager.class);
    /**
     * Supplies the user and vehicle data facades, the active activity used for error dialogs, app
     * state and change notifications; every task built here is constructed with it.
     */
    private final MyBmwRemoteApp application;
    /**
     * Device location captured when a position-related task starts; getUserLocation falls back to
     * it when a fresh reading is null. Shared by all tasks, so the most recent start call's value
     * wins.
     */
    private Location initialLocation;
    /**
     * Controls whether integrateNewDataFromGetSOC shows the no-GPS and distance dialogs. The
     * start-now, charge and GetSOC starters set it to false, while startUpdateSOCTask sets it to
     * its caller's flag.
     */
    private boolean showLocationMessage;

    public RemoteServiceManager(MyBmwRemoteApp application) {
        this.application = application;
    }

    /**
     * Delegates to the user data facade, which takes the service type before the VIN. A null
     * result means nothing of that type was found, and the door lock/unlock lookup handles that
     * case explicitly.
     */
    public RemoteServiceExecutionInfoBE getLastFinishedRemoteServiceExecutionInfo(String vin,
            RemoteServiceTypeEnum serviceType) {
        return this.application.getUserDataFacade()
                .findLastRemoteServiceExecutionInfoOfType(serviceType, vin);
    }

    /**
     * Searches for the last event of type door lock unlock.
     */
    public RemoteServiceExecutionInfoBE getLastFinishedDoorLockUnlockRemoteServiceExecutionInfo(
            String vin) {

        // Both lookups may return null. The branches below return whichever event exists and, when
        // both exist, the one with the later finish timestamp.
        RemoteServiceExecutionInfoBE lastLockEvent = getLastFinishedRemoteServiceExecutionInfo(vin,
                RemoteServiceTypeEnum.DOOR_LOCK);
        RemoteServiceExecutionInfoBE lastUnlockEvent = getLastFinishedRemoteServiceExecutionInfo(vin,
                RemoteServiceTypeEnum.DOOR_UNLOCK);
        // With no event of either kind, the method returns null. When only an unlock exists, the
        // empty statement in the next branch keeps it as the result.
        if (lastLockEvent == null && lastUnlockEvent == null) {
            lastUnlockEvent = null;
        } else if (lastLockEvent == null && lastUnlockEvent != null) {
            ;
        } else if (lastLockEvent != null && lastUnlockEvent == null) {
            lastUnlockEvent = lastLockEvent;
        } else {
            // Equal timestamps give compareTo 0, so a tie goes to the lock event. For example,
            // lock finished 10:05 and unlock 10:00 returns the lock; both at 10:05 also returns
            // the lock.
            if (lastLockEvent.getFinishTimestamp().compareTo(lastUnlockEvent.getFinishTimestamp()) >= 0) {
                lastUnlockEvent = lastLockEvent;
            }
        }
        return lastUnlockEvent;
    }

    /**
     * Returns the minutes until the active preconditioning timer next fires, or null when there is
     * no current vehicle or no active timer. It compares seconds since midnight of the timer's
     * date and of now. Example: timer 06:30 is 23400 s and now 22:00 is 79200 s. Since 23400 <
     * 79200 it becomes 109800, and (109800 - 79200) / 60 = 510 minutes; integer division drops
     * leftover seconds.
     */
    public Integer calculatePreconditionTimerInMinutes() {
        VehicleTimerBE timer = getCurrentPreconditioningTimer();
        Integer result = null;
        if (timer != null && timer.isActive()) {
            int start = DateUtils.getNumberOfSecondsFromStartOfDay(timer.getDate());
            int now = DateUtils.getNumberOfSecondsFromStartOfDay(new Date());
            // A time of day already passed today is taken as tomorrow's occurrence by adding one
            // day in seconds (86400).
            if (start < now) {
                start = start + 24 * 60 * 60;
            }
            // A start equal to now yields 0 minutes. The else branch runs only if start is still
            // below now after adding a day, and then Precondition.fail is called and null is
            // returned unless that call throws.
            if (start >= now) {
                result = (start - now) / 60;
            } else {
                Precondition.fail("The precondition date is in the past more than 24 hours!");
            }
        }
        return result;
    }

    /**
     * Sends the horn command for the current vehicle, with the number of blows taken from user
     * settings. Once the request is placed, handleSuccess closes the calling activity. An
     * ErrorCodeException is shown on the application's active activity, not necessarily on the
     * activity passed in.
     */
    public void startBlowHornRemoteTask(final TemplateActivity activity) {
        try {
            UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
            BlowHornRemoteServiceTask remoteServiceTask = new BlowHornRemoteServiceTask(
                    this.application, vehicle) {
                // Field initializer, so the dialog is created as the anonymous task object is
                // built, before execute; onPreExecute only shows it.
                private final ProgressDialog progressDialog = UIUtils.createProgressDialog(activity,
                        activity.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    // A placed request ends the screen: handleSuccess shows the success toast,
                    // finishes the activity and dismisses this dialog.
                    handleSuccess(activity, progressDialog);
                };

                @Override
                protected void onSuccess(Boolean result) {
                    super.onSuccess(result);
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    // Only a placing error needs to dismiss the dialog here; after successful
                    // placement onPlaceSuccess has already dismissed it through handleSuccess.
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                }
            };
            // The count is read once from settings and fixed on this task before execute, so later
            // settings changes do not affect a running request.
            int numBlows = application.getUserDataFacade().getUserSettings().getNumHornBlows();
            remoteServiceTask.setNumBlows(numBlows);
            remoteServiceTask.execute();

        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Same flow as the horn command, but the flash count comes from user settings. Successful
     * placement also finishes the calling activity via handleSuccess.
     */
    public void startFlashLightRemoteTask(final TemplateActivity activity) {
        try {
            UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
            FlashLightRemoteServiceTask remoteServiceTask = new FlashLightRemoteServiceTask(
                    this.application, vehicle) {
                private final ProgressDialog progressDialog = UIUtils.createProgressDialog(activity,
                        activity.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    handleSuccess(activity, progressDialog);
                };

                @Override
                protected void onSuccess(Boolean result) {
                    super.onSuccess(result);
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                }
            };

            // Must be set before execute, because the request is built from the task's state once
            // it runs.
            int numFlashes = application.getUserDataFacade().getUserSettings().getNumFlashLights();
            remoteServiceTask.setNumFlashes(numFlashes);
            remoteServiceTask.execute();

        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Shared success path for the horn, flash, lock and unlock commands: toast on the activity,
     * finish it, then dismiss the dialog created for it. Being protected, an override changes all
     * four commands at once.
     */
    protected void handleSuccess(final Activity activity,
            final ProgressDialog progressDialog) {
        UIUtils.showToastRemoteTaskPlacingSuccess(activity);
        activity.finish();
        progressDialog.dismiss();
    }

    /**
     * Door lock takes no extra parameters; the dialog lifecycle and closing of the activity match
     * the horn command.
     */
    public void startDoorLockRemoteTask(final TemplateActivity activity) {
        try {
            UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
            DoorLockRemoteServiceTask remoteSrviceTask = new DoorLockRemoteServiceTask(this.application,
                    vehicle) {
                private final ProgressDialog progressDialog = UIUtils.createProgressDialog(activity,
                        activity.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    handleSuccess(activity, progressDialog);
                };

                @Override
                protected void onSuccess(Boolean result) {
                    super.onSuccess(result);
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                }
            };
            // Execution triggers onPreExecute, which shows the dialog; the ErrorCodeException
            // handler below covers only what the try block throws.
            remoteSrviceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Door unlock mirrors door lock apart from the task type; successful placement finishes the
     * calling activity.
     */
    public void startDoorUnlockRemoteTask(final TemplateActivity activity) {
        try {
            UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
            DoorUnlockRemoteServiceTask remoteSrviceTask = new DoorUnlockRemoteServiceTask(
                    this.application, vehicle) {
                private final ProgressDialog progressDialog = UIUtils.createProgressDialog(activity,
                        activity.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    handleSuccess(activity, progressDialog);
                };

                @Override
                protected void onSuccess(Boolean result) {
                    super.onSuccess(result);
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                }
            };
            remoteSrviceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Sends a placemark to the current vehicle. The VIN stays null when no vehicle is selected,
     * and the task is still created and executed with it. Unlike the vehicle commands, the dialog
     * closes in onSuccess rather than onPlaceSuccess. Every error closes it and shows an error
     * toast, and the calling context is not finished.
     */
    public void startSendPOIRemoteTask(final Context ctx,
            BasePlacemarkTO basePlacemarkTO) {
        String vin = null;
        if (this.application.getVehicleDataFacade().getCurrentVehicle() != null) {
            vin = this.application.getVehicleDataFacade().getCurrentVehicle().getVin();
        }
        SendPOITask poiTask = new SendPOITask(this.application, basePlacemarkTO, vin) {
            private final ProgressDialog progressDialog = UIUtils.createProgressDialog(ctx,
                    ctx.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected void onSuccess(Void result) {
                super.onSuccess(result);
                progressDialog.dismiss();
                UIUtils.showToastRemoteTaskPlacingSuccess(ctx);
            };

            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                progressDialog.dismiss();
                UIUtils.showToastRemoteTaskPlacingError(ctx, error);
            };
        };

        poiTask.execute();
    }

    /**
     * Asks the server for the vehicle's position and decides whether it may be shown. The device
     * location is stored in initialLocation first, so getUserLocation has a fallback when the
     * later callback runs. If location services are off, a dialog with a settings button is shown
     * and no task starts.
     */
    public void startFindCarPositionRemoteTask(final MapInfoActivity activity) {
        UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
        initialLocation =
                LocationUtils.getCurrentDeviceLocation(application);
        try {
            Boolean gpsEnabled = DistanceUtil.deviceLocationServicesEnabled(application);
            if (!gpsEnabled) {
                UIUtils.showErrorDialogWithsettingsButton(this.application.getActiveActivity(),
                        R.string.SID_MYBMW_ANDROID_LS1_GPS_DISABLED);
            } else {

                VehicleFinderRemoteServiceTask rst = new VehicleFinderRemoteServiceTask(
                        this.application, vehicle) {
                    // Fetched when the task object is built. onSuccess sets the position state on
                    // this instance, while refreshVehiclePosition fetches the current vehicle
                    // again when it runs.
                    UserVehicleBE currentVehicle = RemoteServiceManager.this.application
                            .getVehicleDataFacade().getCurrentVehicle();
                    private final Context context = activity;
                    private final ProgressDialog progressDialog = UIUtils.createProgressDialog(activity,
                            activity.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.show();
                    }

                    @Override
                    protected void onPlaceSuccess(Void result) {
                        super.onPlaceSuccess(result);
                        UIUtils.showToastRemoteTaskPlacingSuccess(context);
                        progressDialog.dismiss();
                    };

                    // The restriction flag is true only when ignition, engine and motion are all
                    // off, meaning the car is parked. Only then does the distance check apply;
                    // otherwise the car-running dialog is shown. Coordinates become microdegrees:
                    // latitude 48.137154 gives 48137154, with the int cast truncating toward zero.
                    @Override
                    protected void onSuccess(VehicleFinderResult result) {
                        super.onSuccess(result);
                        boolean engineRestriction = false;
                        if (!result.isIgnitionOn()
                                && !result.isEngineOn()
                                && !result.isMoving()) {
                            engineRestriction = true;
                        }
                        GeoPoint carPosition = new GeoPoint((int) (result.getLatitude() * 1E6), (int) (result
                                .getLongitude() * 1E6));
                        Location userLocation = getUserLocation();
                        // Without a fresh or initial user location, the no-GPS dialog is shown and
                        // the stored position and state stay unchanged.
                        if (userLocation == null) {
                            UIUtils.showErrorDialog(getApplication().getActiveActivity(),
                                    R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_LOC_NO_GPS);
                        }
                        else
                        {
                            // Always true for this explicit find request, so a too-far or
                            // car-running result is reported to the user.
                            boolean showMessage = true;

                            if (checkIfVehicleLocationCanBeDisplayedAndShowMessage(carPosition,
                                    userLocation,
                                    engineRestriction,
                                    showMessage,
                                    activity)
                                    )
                            {
                                // Position allowed: state KNOWN, then the coordinates are stored
                                // and reverse-geocoded.
                                this.currentVehicle.setPositionState(PositionStateEnum.KNOWN);
                                refreshVehiclePosition(result);
                            } else {
                                // Position not allowed: state TOOFARAWAY and the coordinates are
                                // cleared, but the location still gets a current timestamp, and
                                // the vehicle is saved and listeners notified.
                                this.currentVehicle.setPositionState(PositionStateEnum.TOOFARAWAY);
                                refreshVehiclePosition(null, null,
                                        new Date());
                            }
                        }
                    }

                    // Boxes the result's coordinates and stamps them with the device's current
                    // time, not a server timestamp.
                    private void refreshVehiclePosition(VehicleFinderResult result) {
                        double lat = result.getLatitude();
                        double lng = result.getLongitude();
                        refreshVehiclePosition(Double.valueOf(lat), Double.valueOf(lng),
                                new Date());
                    }

                    // Does nothing when no vehicle is selected. Otherwise it stores the location
                    // and, for non-null coordinates, reverse-geocodes the first address with the
                    // default locale. It then saves the vehicle and notifies position listeners in
                    // both the known and too-far cases.
                    private void refreshVehiclePosition(Double lat, Double lng,
                            Date locationTimestamp) {
                        UserVehicleBE vehicle = RemoteServiceManager.this.application
                                .getVehicleDataFacade().getCurrentVehicle();
                        if (vehicle != null) {
                            vehicle.setLocation(lat, lng, locationTimestamp);
                            if (lat != null && lng != null) {
                                Geocoder geocoder = new Geocoder(RemoteServiceManager.this.application,
                                        Locale.getDefault());
                                try {
                                    Address addr = geocoder.getFromLocation(lat,
                                            lng, 1).get(0);

                                    String addr_str = addr.getAddressLine(0);
                                    // getMaxAddressLineIndex() >= 1 means at least two lines
                                    // exist; the result is "line0, line1", and any lines after
                                    // index 1 are not used.
                                    if (addr.getMaxAddressLineIndex() >= 1) {
                                        addr_str += ", " + addr.getAddressLine(1);
                                    }
                                    vehicle.setAddress(addr_str);
                                } catch (Exception e) {
                                    Log.e(getTag(), "Error during reverse geocoding");
                                }
                            }
                            RemoteServiceManager.this.application.getVehicleDataFacade()
                                    .saveUserVehicle(vehicle);
                            RemoteServiceManager.this.application.notifyVehiclePositionChanged();
                        }
                    }

                    @Override
                    protected void onError(Throwable error) {
                        super.onError(error);
                        // Placing errors dismiss the dialog; after a successful placement
                        // onPlaceSuccess has already done so.
                        if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                            progressDialog.dismiss();
                        }
                    }
                };

                rst.execute();
            }
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Despite the name, this overload only reverse-geocodes the given GeoPoint and pushes the
     * address to the display, retrying after delay milliseconds. remainingTries counts upward: a
     * first call with 0 retries on failure with 1, 2 and so on. The call made with 6 gives up, so
     * at most seven attempts are made.
     */
    public static void startFindCarPositionRemoteTask(final MyBmwRemoteApp application,
            final Context ctx, final UpdateableAddressDisplay activity,
            final GeoPoint location, final int remainingTries,
            final long delay) {
        ReverseGeocoderTask resolveCarAddressLoaderTask = new ReverseGeocoderTask(application) {
            @Override
            protected void onSuccess(List<Address> result) {
                super.onSuccess(result);
                // An empty list, or a first address with no lines (max index -1), shows an empty
                // string rather than an address.
                if (result.size() == 0 || result.get(0).getMaxAddressLineIndex() < 0) {
                    activity.updateAddressInUI("");
                }
                else {
                    Address adr = result.get(0);
                    activity.updateAddressInUI(adr);
                }
            }

            @Override
            protected void onError(Throwable error) {
                super.onError(error);
                // Once the count passes 5, the display gets an empty string and no further attempt
                // is scheduled.
                if (remainingTries > 5) {
                    Log.w(getTag(),
                            "Car location map image loader retry count exceeded (exc - 5)");
                    ctx.getResources()
                            .getString(
                                    R.string.SID_MYBMW_ANDROID_OVERLAY_UNRESOLVED_ADDRESS_RESOLVEERROR_SNIPPET);
                    activity.updateAddressInUI("");
                } else {
                    // millisInFuture and interval are both delay, so onFinish fires once after
                    // delay milliseconds; onTick only logs.
                    CountDownTimer addressRetryCountdownTimer = new CountDownTimer(delay, delay) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.d(getTag(),
                                    "Retrying to resolve address for car location ** nop tick");
                        }

                        @Override
                        public void onFinish() {
                            Log.d(getTag(), "Retrying to resolve address for car location");
                            // Each retry calls this static method again with the count raised by
                            // one, building a fresh task for the same location, display and delay.
                            final int newRemainingTries = remainingTries + 1;
                            startFindCarPositionRemoteTask(application, ctx, activity,
                                    location, newRemainingTries, delay);
                        }
                    };
                    finishTask(getThisTask());
                    addressRetryCountdownTimer.start();
                }
            }

            private ReverseGeocoderTask getThisTask() {
                return this;
            }

            private void finishTask(ReverseGeocoderTask task) {
            }
        };

        // The location must be set before execute; one result is enough because only the first
        // address is used.
        resolveCarAddressLoaderTask.setLocation(location);

        resolveCarAddressLoaderTask.setMaxResults(1);
        resolveCarAddressLoaderTask.execute();

    }

    /**
     * Starts climatisation now for a conventional vehicle; the check runs before the try block,
     * and a null current vehicle would already fail at isElectric. setStartClimate(true) is
     * applied before execute. Placement success shows a toast and dismisses the dialog without
     * closing the activity.
     */
    public void startClimateNowRemoteTask(final TemplateActivity activity) {
        UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
        Precondition.check(vehicle.isElectric() == false,
                "climate now only available for conventional vehicles");
        try {
            ClimateNowRemoteServiceTask remoteSrviceTask = new ClimateNowRemoteServiceTask(
                    this.application, vehicle) {
                private final Context context = activity;
                private final ProgressDialog progressDialog = UIUtils
                        .createProgressDialog(activity, activity
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);

                    UIUtils.showToastRemoteTaskPlacingSuccess(context);
                    progressDialog.dismiss();
                };

                @Override
                protected void onSuccess(Boolean result) {
                    super.onSuccess(result);
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                }
            };
            remoteSrviceTask.setStartClimate(true);
            remoteSrviceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Starts preconditioning now for an electric vehicle; the check passes only when isElectric is
     * true, which makes the EUserVehicleBE cast below valid. initialLocation is refreshed and
     * showLocationMessage cleared, so SOC results merged from this task update position without
     * dialogs.
     */
    public void startPreconNowRemoteTask(final TemplateActivity activity) {
        UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();

        Precondition.check(vehicle.isElectric(),
                "precon start only available for conventional vehicles");

        initialLocation =
                LocationUtils.getCurrentDeviceLocation(application);
        showLocationMessage = false;

        try {
            PreconStartNowTask remoteServiceTask = new PreconStartNowTask(this.application,
                    (EUserVehicleBE) vehicle) {
                private final ProgressDialog progressDialog = UIUtils
                        .createProgressDialog(activity, activity
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    UIUtils.showToastRemoteTaskPlacingSuccess(activity);
                    progressDialog.dismiss();
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                    // Even on error, a SOC result already received by the task is merged so stored
                    // data still reflects it.
                    if (getLatestSOCResult() != null) {
                        integrateNewDataFromGetSOC(getLatestSOCResult(), activity);
                    }
                }

                @Override
                protected void onSuccess(ESOCInfoBE result) {
                    super.onSuccess(result);
                    // The SOC result is merged using the activity as the context for any messages
                    // and unit formatting.
                    integrateNewDataFromGetSOC(result, activity);
                }
            };
            remoteServiceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Same structure as the preconditioning start: electric vehicles only, silent position update,
     * and SOC data merged on success or, when available, after an error.
     */
    public void startChargeStartNowRemoteTask(final TemplateActivity activity) {
        UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
        Precondition.check(vehicle.isElectric(),
                "charge start now only available for conventional vehicles");

        initialLocation =
                LocationUtils.getCurrentDeviceLocation(application);
        showLocationMessage = false;

        try {
            ChargeStartNowTask remoteServiceTask = new ChargeStartNowTask(this.application,
                    (EUserVehicleBE) vehicle) {
                private final ProgressDialog progressDialog = UIUtils
                        .createProgressDialog(activity, activity
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    UIUtils.showToastRemoteTaskPlacingSuccess(activity);
                    progressDialog.dismiss();
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                    // getLatestSOCResult is consulted only after an error; a null value means
                    // nothing arrived to merge.
                    if (getLatestSOCResult() != null) {
                        integrateNewDataFromGetSOC(getLatestSOCResult(), activity);
                    }
                }

                @Override
                protected void onSuccess(ESOCInfoBE result) {
                    super.onSuccess(result);
                    integrateNewDataFromGetSOC(result, activity);
                }
            };
            remoteServiceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Stops charging on an electric vehicle, with the same dialog handling and SOC merging as the
     * charge start command.
     */
    public void startChargeStopNowRemoteTask(final TemplateActivity activity) {
        UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
        Precondition.check(vehicle.isElectric(),
                "charge stop now only available for conventional vehicles");

        initialLocation =
                LocationUtils.getCurrentDeviceLocation(application);
        showLocationMessage = false;

        try {
            ChargeStopNowTask remoteServiceTask = new ChargeStopNowTask(this.application,
                    (EUserVehicleBE) vehicle) {
                private final ProgressDialog progressDialog = UIUtils
                        .createProgressDialog(activity, activity
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    UIUtils.showToastRemoteTaskPlacingSuccess(activity);
                    progressDialog.dismiss();
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                    // As with the other electric commands, partial SOC data received before the
                    // error is still merged.
                    if (getLatestSOCResult() != null) {
                        integrateNewDataFromGetSOC(getLatestSOCResult(), activity);
                    }
                }

                @Override
                protected void onSuccess(ESOCInfoBE result) {
                    super.onSuccess(result);
                    integrateNewDataFromGetSOC(result, activity);
                }

            };
            remoteServiceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /*
     * Handle precondition logic
     */
    public void startSetPreconditionTimer(final TemplateActivity activity,
            VehicleTimerBE timer,
            VehicleTimerBE oldTimer) {

        // Passes isPreconTimer as true, which selects the preconditioning slot mapping in
        // startSetTimer and is the only case allowed for conventional vehicles.
        startSetTimer(activity, timer, oldTimer, true);
    }

    /*
     * Handle precondition for NBT logic
     */
    public void startSetPreconditionTimerNBT(final TemplateActivity activity,
            VehicleTimerBE currentTimer, VehicleTimerBE switchOnTimer) {

        // Hands both timers straight to the task as timer1 and timer2, with none of the local save
        // or restore done by startSetTimer.
        startSetTimerNBT(activity, currentTimer, switchOnTimer);
    }

    /*
     * Handle charge timer logic. Used only for E vehicles.
     */
    public void startSetChargeTimer(final TemplateActivity activity,
            VehicleTimerBE timer,
            VehicleTimerBE oldTimer) {

        // With no current vehicle the call is logged and ignored. Electric vehicles set the charge
        // timer in one request, and conventional vehicles reach Precondition.fail. The oldTimer
        // argument is not passed on.
        UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
        if (vehicle == null) {
            Log.i(TAG, "Current vehicle can't be null!");
            return;
        }

        if (vehicle.isElectric()) {
            startSetTimerWithChargingWorkaround(activity, (EUserVehicleBE) vehicle, timer);
        } else {
            Precondition.fail("CHARGE TIMER FOR CONVENTIONAL NOT ALLOWED");
        }
    }

    /**
     * Logic to set the charge timer in one remote service call.
     */
    private void startSetTimerWithChargingWorkaround(final TemplateActivity activity,
            final EUserVehicleBE vehicle, VehicleTimerBE timer) {

        // Sends the new charge timer as timer1 and the vehicle's stored preconditioning timer as
        // timer2 in a single task. Any Exception during setup, not only ErrorCodeException, is
        // shown on the active activity.
        try {
            ClimateRemoteServiceTaskWithChargingWorkaround remoteServiceTask =
                    new ClimateRemoteServiceTaskWithChargingWorkaround(this.application, vehicle) {
                        private final ProgressDialog progressDialog = UIUtils.createProgressDialog(
                                activity,
                                activity.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressDialog.show();
                        }

                        @Override
                        protected void onPlaceSuccess(Void result) {
                            super.onPlaceSuccess(result);
                            UIUtils.showToastRemoteTaskPlacingSuccess(activity);
                            progressDialog.dismiss();
                        }

                        @Override
                        protected void onError(Throwable error) {
                            super.onError(error);
                            if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                                progressDialog.dismiss();
                            }
                            if (getLatestSOCResult() != null) {
                                integrateNewDataFromGetSOC(getLatestSOCResult(), activity);
                            }
                        }

                        @Override
                        protected void onSuccess(ESOCInfoBE result) {
                            // Unlike the other SOC tasks, the result is merged before
                            // super.onSuccess runs.
                            integrateNewDataFromGetSOC(result, activity);
                            super.onSuccess(result);
                        }

                    };

            // Slot order matters: timer1 carries the charge timer and timer2 the preconditioning
            // timer kept on the vehicle.
            remoteServiceTask.setTimer1(timer);
            remoteServiceTask.setTimer2(vehicle.getPrecondTimer());
            remoteServiceTask.execute();

        } catch (Exception e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Saves the change locally before the request so the UI shows it at once. oldTimer is the
     * stored timer being edited and takes newTimer's date; both must be non-null. Success also
     * copies the active flag and stamps lastActivation, and errors restore the date.
     */
    private void startSetTimer(final TemplateActivity activity,
            VehicleTimerBE newTimer,
            final VehicleTimerBE oldTimer, boolean isPreconTimer) {
        try {
            final UserVehicleBE vehicle = this.application.getVehicleDataFacade()
                    .getCurrentVehicle();
            // Captured before the overwrite below, so onError can put the previous date back.
            final Date oldTimerTime = oldTimer.getDate();
            oldTimer.setDate(newTimer.getDate());
            // Persisted and announced before the task runs, which lets listeners show the new time
            // while the request is in progress.
            this.application.getVehicleDataFacade().savePrecondTimer(vehicle, oldTimer);
            this.application.notifyVehicleDataChanged();

            ClimateRemoteServiceTask remoteSrviceTask = new ClimateRemoteServiceTask(this.application,
                    vehicle) {
                private final Context context = activity;
                private final ProgressDialog progressDialog = UIUtils
                        .createProgressDialog(activity, activity
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    UIUtils.showToastRemoteTaskPlacingSuccess(this.context);
                    progressDialog.dismiss();
                }

                @Override
                protected void onSuccess(Boolean result) {
                    // Stamping lastActivation with the current time also protects this timer in
                    // integrateNewDataFromGetSOC. A later SOC merge replaces a local timer only if
                    // its lastActivation is before the server's location timestamp.
                    oldTimer.setDate(newTimer.getDate());
                    oldTimer.setLastActivation(new Date());
                    oldTimer.setActive(newTimer.isActive());
                    // Deactivate a previously active precondition timer other than the one just set
                    if (vehicle.isElectric() == false) {
                        CClimaVehicleTimerBE activeTimer = ((CUserVehicleBE) vehicle)
                                .getActivePrecondTimer();
                        // A different id means another preconditioning timer was active; it is
                        // switched off and saved so only the timer just set stays active.
                        if (activeTimer != null && activeTimer.getId() != oldTimer.getId()) {
                            activeTimer.setActive(false);
                            RemoteServiceManager.this.application.getVehicleDataFacade()
                                    .savePrecondTimer(vehicle, activeTimer);
                        }
                    }
                    RemoteServiceManager.this.application.getVehicleDataFacade()
                            .savePrecondTimer(vehicle, oldTimer);
                    RemoteServiceManager.this.application.notifyVehicleDataChanged();
                    super.onSuccess(result);
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    // Inverts newTimer's active flag and restores oldTimer's original date, then
                    // saves and notifies so the stored timer matches its state before the request.
                    newTimer.setActive(!newTimer.isActive());
                    oldTimer.setDate(oldTimerTime);
                    RemoteServiceManager.this.application.getVehicleDataFacade()
                            .savePrecondTimer(vehicle, oldTimer);
                    RemoteServiceManager.this.application.notifyVehicleDataChanged();
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                }

            };
            // Slot mapping: for electric preconditioning, timer1 is vehicle.getTimer2() and timer2
            // the new timer. Electric charge timers use timer1 for the new timer and timer2 for
            // the stored preconditioning timer. Conventional vehicles send only timer1, with
            // timer2 null.
            if (vehicle.isElectric()) {
                if (isPreconTimer) {
                    remoteSrviceTask.setTimer1(vehicle.getTimer2());
                    remoteSrviceTask.setTimer2(newTimer);
                } else {
                    remoteSrviceTask.setTimer1(newTimer);
                    remoteSrviceTask.setTimer2(((EUserVehicleBE) vehicle).getPrecondTimer());
                }
            } else {
                Precondition.check(isPreconTimer,
                        "For conventional vehicle only precondition timer can be set!");
                remoteSrviceTask.setTimer1(newTimer);
                remoteSrviceTask.setTimer2(null);
            }
            remoteSrviceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Sends the two timers as given and changes no local data; success and error only handle the
     * dialog, so stored timers stay as they were.
     */
    private void startSetTimerNBT(final TemplateActivity activity,
            VehicleTimerBE currentTimer,
            VehicleTimerBE switchOnTimer) {
        try {
            UserVehicleBE vehicle = this.application.getVehicleDataFacade().getCurrentVehicle();
            ClimateRemoteServiceTask remoteSrviceTask = new ClimateRemoteServiceTask(this.application,
                    vehicle) {
                private final Context context = activity;
                private final ProgressDialog progressDialog = UIUtils
                        .createProgressDialog(activity, activity
                                .getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    UIUtils.showToastRemoteTaskPlacingSuccess(this.context);
                    progressDialog.dismiss();
                }

                @Override
                protected void onSuccess(Boolean result) {
                    super.onSuccess(result);
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                }

            };

            remoteSrviceTask.setTimer1(currentTimer);
            remoteSrviceTask.setTimer2(switchOnTimer);

            remoteSrviceTask.execute();
        } catch (ErrorCodeException e) {
            UIUtils.showErrorDialog(this.application.getActiveActivity(), e);
        }
    }

    /**
     * Handles refreshing car's status.
     *
     * It decides if SOC task is necessary (to refresh SOC/Range data) or Find my Car task (to refresh only car's position).
     *
     * Based on the vehicle (e - non-e ), it calls the corresponding function.
     *
     */
    public void handleStartRefresh(boolean withCarPosition, Activity activity) {

        // Electric vehicles always run UpdateSOC, with withCarPosition acting as its
        // show-location-message flag. Conventional vehicles run the find-car task only when a
        // position is wanted, which requires the activity to be a MapInfoActivity or the cast
        // throws. Otherwise nothing starts.
        UserVehicleBE vehicle = application.getVehicleDataFacade().getCurrentVehicle();
        if (vehicle.isElectric()) {
            // SOC refreshes SOC/range data and optionally the car position
            startUpdateSOCTask(activity, withCarPosition);
        } else {
            // position only
            if (withCarPosition) {
                // in this case we have a conventional vehicle => should use Find My Car task.
                startFindCarPositionRemoteTask((MapInfoActivity) activity);
            }
        }
    }

    /**
     * It starts the GetSOCTask without a progress dialog.
     *
     * Calls the super's onSuccess(result) on a successful completion and integrates the result.
     *
     */
    public void startGetSOCTask(boolean updateVehicleLocation) {
        // Runs silently: position dialogs are disabled and the application object serves as the
        // context for merging. No onError override exists here, so errors get only the task's own
        // handling.
        UserVehicleBE currentVehicleBE =
                this.application.getVehicleDataFacade().getCurrentVehicle();
        Precondition.check(currentVehicleBE instanceof EUserVehicleBE,
                "GetSOC task can be started only for e-vehicels.");

        initialLocation =
                LocationUtils.getCurrentDeviceLocation(this.application);
        showLocationMessage = false;

        GetSOCTask task = new GetSOCTask(this.application, currentVehicleBE, updateVehicleLocation) {

            @Override
            protected void onSuccess(ESOCInfoBE result) {
                super.onSuccess(result);
                integrateNewDataFromGetSOC(result, RemoteServiceManager.this.application);
            }

        };
        task.execute();
    }

    /**
     * Start the UpdateSOC task.
     *
     * Shows a progress dialog while placing the request; vehicle location messages are shown only if requested.
     */
    public void startUpdateSOCTask(final Activity activity, boolean showVehicleLocationMessage) {
        // The caller's flag decides whether position problems produce dialogs during the merge.
        final UserVehicleBE currentVehicleBE =
                this.application.getVehicleDataFacade().getCurrentVehicle();
        Precondition.check(currentVehicleBE instanceof EUserVehicleBE,
                "UpdateSOC task can be started only for e-vehicels.");

        initialLocation = LocationUtils.getCurrentDeviceLocation(application);
        showLocationMessage = showVehicleLocationMessage;

        UpdateSOCTask task = null;
        try {
            // If building the task throws, the error is shown on the passed activity and task
            // stays null, so nothing executes.
            task = new UpdateSOCTask(this.application, (EUserVehicleBE) currentVehicleBE) {
                private final ProgressDialog progressDialog = UIUtils.createProgressDialog(activity,
                        activity.getString(R.string.SID_MYBMW_ANDROID_LS1_DLG_PLEASE_WAIT));

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.show();
                }

                @Override
                protected void onPlaceSuccess(Void result) {
                    super.onPlaceSuccess(result);
                    UIUtils.showToastRemoteTaskPlacingSuccess(activity);
                    progressDialog.dismiss();
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    if (getFetchAndPollStatus() == FetchAndPollStatusCodeEnum.PLACING_ERROR) {
                        progressDialog.dismiss();
                    }
                    if (getLatestSOCResult() != null) {
                        integrateNewDataFromGetSOC(getLatestSOCResult(), activity);
                    }
                }

                @Override
                protected void onSuccess(ESOCInfoBE result) {
                    super.onSuccess(result);
                    integrateNewDataFromGetSOC(result, activity);
                }

            };
        } catch (Exception e) {
            UIUtils.showErrorDialog(activity, e);
        }
        // execute is outside the try, so anything it throws reaches the caller.
        if (task != null) {
            task.execute();
        }
    }

    /**
     * Integrates the data from the getSOC request in the database.
     *
     * Updates the user's home and work locations, the current vehicle's data, its timers and its PositionState, which is computed based on:
     * <ol>
     * <li>correct location received from the server</li>
     * <li>the distance to the previously known position</li>
     * <li>the user's current location</li>
     * <li>if it is a demo user</li>
     * </ol>
     */
    private void integrateNewDataFromGetSOC(ESOCInfoBE result, Context context) {
        // A null result is ignored. Home and work locations are copied into user settings only
        // when the server sent one that is missing locally or not equal to it; settings are saved
        // and a single notification is sent if either changed.
        if (result != null) {
            if (result.getHomeLocation() != null || result.getWorkLocation() != null) {
                boolean dataHasChanged = false;
                UserSettingsBE userSettings =
                        application.getUserDataFacade().getUserSettings();
                if (result.getHomeLocation() != null
                        && (userSettings.getUserHomeLocation() == null || !userSettings.getUserHomeLocation().equals(
                                result.getHomeLocation()))) {
                    userSettings.setUserHomeLocation(result.getHomeLocation());
                    dataHasChanged = true;
                }
                if (result.getWorkLocation() != null
                        && (userSettings.getUserWorkLocation() == null || !userSettings.getUserWorkLocation().equals(
                                result.getWorkLocation()))) {
                    userSettings.setUserWorkLocation(result.getWorkLocation());
                    dataHasChanged = true;
                }
                if (dataHasChanged) {
                    application.getUserDataFacade().saveUserSettings();
                    application.notifyUserSettingsDataChange();
                }
            }
            if (result.getVehicle() != null) {

                EUserVehicleBE resultVehicle = result.getVehicle();

                UserVehicleBE tmpCurrentVehicle =
                        application.getVehicleDataFacade().getCurrentVehicle();

                // SOC data applies only to an electric current vehicle; otherwise the whole
                // vehicle part is skipped, including timers and notifications.
                if (tmpCurrentVehicle == null || (tmpCurrentVehicle instanceof EUserVehicleBE) == false) {
                    Log.i(TAG,
                            "Ignoring SOC data for vehicle because current vehicle is not an EUserVehicleBE");
                    return;
                }

                // The match uses endsWith, so the stored VIN must end with the result's VIN. A
                // result VIN "1234567" is accepted for a stored "XY1234567", while a different
                // tail causes a return.
                if (!tmpCurrentVehicle.getVin().endsWith(resultVehicle.getVin())) {
                    Log.i(TAG, "Ignoring SOC data for VIN " + resultVehicle + " because current vehicle's vin is "
                            + "different: " +
                            tmpCurrentVehicle.getVin());
                    return;
                }
                EUserVehicleBE currentVehicle = (EUserVehicleBE) tmpCurrentVehicle;
                resultVehicle.copyContent(currentVehicle);

                currentVehicle.setLocationTimestamp(resultVehicle.getLocationTimestamp());
                // Server timers take the location timestamp as their lastActivation, the same
                // timestamp the timer checks below compare local timers against.
                if (resultVehicle.getChargeTimer() != null) {
                    resultVehicle.getChargeTimer().setLastActivation(
                            resultVehicle.getLocationTimestamp());
                }
                if (resultVehicle.getPrecondTimer() != null) {
                    resultVehicle.getPrecondTimer().setLastActivation(
                            resultVehicle.getLocationTimestamp());
                }

                // handle location
                if (LocationUtils.hasValidLocation(resultVehicle) == false) {
                    // Invalid coordinates leave the stored location and state unchanged. A KNOWN
                    // position whose new location is within 0.05 of the old one, as measured by
                    // DistanceUtil, is accepted without dialogs. Anything else goes through the
                    // full display check.
                    Log.i(TAG, "Ignoring location data as it has 0 coordinates for lat and lon");
                } else if (currentVehicle.getPositionState() == PositionStateEnum.KNOWN
                        && currentVehicle.getLocation() != null
                        && resultVehicle.getLocation() != null
                        && DistanceUtil.calculateDistance(resultVehicle.getLocation(),
                                currentVehicle.getLocation(), 0) < 0.05d) {
                    currentVehicle.setLocation(resultVehicle.getLocationLatitude(),
                            resultVehicle.getLocationLongitude(), resultVehicle.getLocationTimestamp());
                    currentVehicle.setPositionState(PositionStateEnum.KNOWN);
                } else {
                    GeoPoint carPosition = resultVehicle.getLocation();
                    Location userLocation = getUserLocation();
                    // The SOC result carries no engine state here, so the restriction is always
                    // treated as satisfied and only distance and demo mode decide.
                    boolean engineRestriction = true;
                    boolean showMessage = showLocationMessage;
                    // With no user location and dialogs allowed, the no-GPS dialog is shown and
                    // the stored position stays as it was. With dialogs off, the check runs with a
                    // null user location.
                    if (userLocation == null && showLocationMessage) {
                        UIUtils.showErrorDialog(this.application.getActiveActivity(),
                                R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_LOC_NO_GPS);
                    } else if (checkIfVehicleLocationCanBeDisplayedAndShowMessage(carPosition,
                            userLocation,
                            engineRestriction,
                            showMessage,
                            context) == false) {
                        // Too far: the state becomes TOOFARAWAY and the coordinates are cleared,
                        // keeping only the server's timestamp.
                        currentVehicle.setPositionState(PositionStateEnum.TOOFARAWAY);
                        currentVehicle.setLocation(null, null,
                                resultVehicle.getLocationTimestamp());
                    } else {
                        currentVehicle.setLocation(resultVehicle.getLocationLatitude(),
                                resultVehicle.getLocationLongitude(), resultVehicle.getLocationTimestamp());
                        currentVehicle.setPositionState(PositionStateEnum.KNOWN);
                    }
                }

                // handle charge timer (if not set locally)
                if (currentVehicle.getChargeTimer() == null ||
                        currentVehicle.getChargeTimer().getLastActivation() == null
                        || (currentVehicle.getChargeTimer().getLastActivation() != null
                        && currentVehicle.getChargeTimer().getLastActivation()
                                .before(resultVehicle.getLocationTimestamp()))) {
                    // The local reference is cleared and the vehicle saved, then the server's
                    // timer is stored through the facade for this vehicle.
                    currentVehicle.setChargeTimer(null);
                    application.getVehicleDataFacade().saveUserVehicle(currentVehicle);
                    application.getVehicleDataFacade().saveChargeTimer(currentVehicle,
                            resultVehicle.getChargeTimer());
                }

                // handle precon timer (if not set locally)
                if (currentVehicle.getPrecondTimer() == null ||
                        currentVehicle.getPrecondTimer().getLastActivation() == null
                        || (currentVehicle.getPrecondTimer().getLastActivation() != null
                        && currentVehicle.getPrecondTimer().getLastActivation()
                                .before(resultVehicle.getLocationTimestamp()))) {
                    currentVehicle.setPrecondTimer(null);
                    application.getVehicleDataFacade().saveUserVehicle(currentVehicle);
                    application.getVehicleDataFacade().savePrecondTimer(currentVehicle,
                            resultVehicle.getPrecondTimer());
                }

                // Both notifications fire whenever SOC data for the matching vehicle is merged,
                // even when the location did not change.
                application.notifyVehicleDataChanged();
                application.notifyVehiclePositionChanged();
            }
        }
    }

    /**
     * Check if position should displayed or not for the car. In case of error we display a message if the error is for user. Distance message for user is computed according to the user's preferred
     * unit.
     */
    private boolean checkIfVehicleLocationCanBeDisplayedAndShowMessage(GeoPoint carPosition,
            Location userLocation, boolean engineRestriction, boolean showMessage,
            Context context) {

        // Outcomes: demo state always returns true. Otherwise a parked car within the allowed
        // distance returns true. A parked car too far away returns false with the too-far dialog,
        // and a car not parked returns false with the car-running dialog. Dialogs appear only when
        // showMessage is set.
        boolean canBeDisplayed = false;
        boolean restrictionsDisabled = (application.getAppState() ==
                AppStateEnum.LOGGED_IN_DEMO) ?
                true : false;

        // In demo state the distance is still computed, but the demo branch below makes the result
        // true either way.
        if (restrictionsDisabled == true || (engineRestriction == true)) {
            boolean isDistanceAllowed = DistanceUtil.isDistanceAllowed(
                    application,
                    carPosition,
                    userLocation);
            if (isDistanceAllowed) {
                canBeDisplayed = true;
            } else if (restrictionsDisabled) {
                // this will allow displaying at all times the vehicle position in
                // case of Demo state
                canBeDisplayed = true;
            } else {
                // display error message
                if (showMessage) {
                    // The limit shown is 1.0 km in both branches; MeasurementUtils formats it in
                    // the user's preferred unit.
                    Double allowedDistanceInKm = 1.0;
                    if (application.getUserDataFacade().isUSUser()) {
                        allowedDistanceInKm = 1.0;
                    }
                    String allowedDistance = MeasurementUtils
                            .getDistanceStringInUserUnitsForKm(allowedDistanceInKm, context);

                    // The message text comes from the given context, but the dialog is shown on
                    // the application's active activity.
                    UIUtils.showErrorDialog(this.application.getActiveActivity(),
                            context.getResources().getString(
                                    R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_LOC_CAR_TOO_FAR_WITH_DISTANCE,
                                    allowedDistance));
                }
            }
        } else {
            if (showMessage) {
                UIUtils.showErrorDialog(this.application.getActiveActivity(),
                        R.string.SID_MYBMW_ANDROID_LS1_OVERVIEW_LOC_CAR_RUNNING);
            }
        }
        return canBeDisplayed;
    }

    /**
     * Start the GetStatisticsData task.
     *
     */
    public void startGetStatisticsDataTask() {
        // Electric vehicles only; the task gets just the VIN and no callbacks are overridden here,
        // so its results are handled by the task class itself.
        UserVehicleBE currentVehicleBE =
                this.application.getVehicleDataFacade().getCurrentVehicle();
        Precondition.check(currentVehicleBE instanceof EUserVehicleBE,
                "GetSOC task can be started only for e-vehicels.");

        GetStatisticsDataTask task = new GetStatisticsDataTask(this.application,
                currentVehicleBE.getVin());
        task.execute();
    }

    /**
     * Returns null without a current vehicle. Conventional vehicles return the first active timer
     * in list order, or null if none is active. Electric vehicles return their single
     * preconditioning timer whether active or not, and callers such as
     * calculatePreconditionTimerInMinutes check isActive themselves.
     */
    private VehicleTimerBE getCurrentPreconditioningTimer() {
        VehicleTimerBE timer = null;
        if (this.application.getVehicleDataFacade().getCurrentVehicle() == null) {
            return null;
        } else if (this.application.getVehicleDataFacade().getCurrentVehicle().isElectric() == false) {
            for (CClimaVehicleTimerBE candidate : ((CUserVehicleBE) this.application.getVehicleDataFacade()
                    .getCurrentVehicle()).getPrecondTimers()) {
                if (candidate.isActive()) {
                    return candidate;
                }
            }
            return null;
        } else {
            timer = ((EUserVehicleBE) this.application.getVehicleDataFacade().getCurrentVehicle())
                    .getPrecondTimer();
        }
        return timer;
    }

    /**
     * Prefers a fresh device reading and falls back to the location captured when the last
     * position-related task started; returns null when both are unavailable.
     */
    private Location getUserLocation() {
        Location location =
                LocationUtils.getCurrentDeviceLocation(application);
        if (location == null) {
            location = initialLocation;
        }
        return location;
    }

}
