/*
 * Builds three demo vehicles from string resources and serves them, their services, a fixed user,
 * fixed remote-service results and per-vehicle status records. One shared instance holds the
 * vehicle set. initDemoVehicles creates that set lazily on the first getServices, getVehicleImage
 * or getVehicles call. deleteDemoVehicles drops it, and the next such call rebuilds it. Lookups
 * walk the set and compare each VIN with the requested id. Numeric values such as year, fuel and
 * mileage are parsed from resource text, so a resource without a valid number makes the calling
 * method throw.
 */
package com.valtarel.remote.serveraccess.remoteservices;

import android.content.Context;
import android.content.res.Resources;

import com.torvatec.b2v.cdalib.common.RSExecution;
import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.User;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.torvatec.b2v.cdalib.common.VehicleImage;
import com.valtarel.remote.R;
import com.valtarel.remote.data.entities.CUserVehicleBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.utils.Precondition;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

// Data for demo mode: three demo cars, the third of them electric
public class DemoData
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one demo vehicle set.
     */
    private static DemoData instance = new DemoData();

    public static DemoData getInstance()
    {
        return instance;
    }

    // remembers the available demo cars once they are created
    private Set<Vehicle> demoVehicles;

    /**
     * Builds the set only while the field is null, so repeated calls reuse the same Vehicle
     * objects; a Context is still required because the car builders read resources through it. The
     * cars are added in order 1, 2, 3, but a HashSet keeps no insertion order, so iteration order
     * is not guaranteed.
     */
    private void initDemoVehicles(Context context)
    {
        if (demoVehicles == null)
        {
            demoVehicles = new HashSet<Vehicle>();

            demoVehicles.add(getDemoCar1(context));
            demoVehicles.add(getDemoCar2(context));
            demoVehicles.add(getDemoCar3(context));
        }
    }

    /**
     * Precondition: the set must exist, meaning one of the initializing getters has run since the
     * last delete; otherwise demoVehicles is null and clear() throws NullPointerException.
     */
    public void deleteDemoVehicles()
    {
        // Clearing first also empties the set instance already handed out by getVehicles, so
        // callers holding that reference see it empty rather than stale.
        demoVehicles.clear();
        // Resetting to null is what makes initDemoVehicles rebuild the cars from resources on the
        // next call.
        demoVehicles = null;
    }

    /**
     * Assembles demo car 1 from string resources; the VIN given to the builder is the key that
     * getServices and getVehicleImage later match against.
     */
    private Vehicle getDemoCar1(Context context)
    {
        final Resources res = context.getResources();
        final String vin = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_VIN);

        final Vehicle.Builder vehicleBuilder = new Vehicle.Builder(vin);
        vehicleBuilder.model(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_MODEL));
        vehicleBuilder.plate(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_PLATE));
        vehicleBuilder.color(res.getString(R.string.SID_MYBMW_ANDROID_LS1_DEMO_CAR1_COLOR));
        vehicleBuilder.comUnitType(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_COMUNITTYPE));
        vehicleBuilder.modelKey(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_MODELKEY));
        vehicleBuilder.modelRange(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_MODELRANGE));
        // The year text is parsed as an int and narrowed to short: four digits fit unchanged,
        // values above 32767 would wrap, and non-numeric text throws NumberFormatException.
        vehicleBuilder.yearOfConstruction(new Integer(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_YEAROFCONSTRUCTION)).shortValue());

        // Up to eight service names are read; each non-null one becomes a Service already in
        // ACTIVATED status, so the demo car exposes every listed service as usable.
        Set<Service> demoServiceList = new HashSet<Service>();
        String demoService = res
                .getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE1);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE2);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE3);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE4);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE5);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE6);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE7);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE8);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        vehicleBuilder.services(demoServiceList);

        return vehicleBuilder.build();
    }

    /**
     * Builds demo car 2 with the same steps as car 1; the year parsing and ACTIVATED-service rules
     * described there apply unchanged.
     */
    private Vehicle getDemoCar2(Context context)
    {
        final Resources res = context.getResources();
        final String vin = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_VIN);

        final Vehicle.Builder vehicleBuilder = new Vehicle.Builder(vin);
        vehicleBuilder.model(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_MODEL));
        vehicleBuilder.plate(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_PLATE));
        vehicleBuilder.color(res.getString(R.string.SID_MYBMW_ANDROID_LS1_DEMO_CAR2_COLOR));
        vehicleBuilder.comUnitType(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_COMUNITTYPE));
        vehicleBuilder.modelKey(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_MODELKEY));
        vehicleBuilder.modelRange(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_MODELRANGE));
        vehicleBuilder.yearOfConstruction(new Integer(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_YEAROFCONSTRUCTION)).shortValue());

        Set<Service> demoServiceList = new HashSet<Service>();
        String demoService = res
        .getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_SERVICE1);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_SERVICE2);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_SERVICE3);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_SERVICE4);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_SERVICE5);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE6);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE7);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_SERVICE8);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        vehicleBuilder.services(demoServiceList);

        return vehicleBuilder.build();
    }

    /**
     * Builds demo car 3 with the same steps, reading VEHICLE3 resources for the VIN, the
     * attributes and all eight services.
     */
    private Vehicle getDemoCar3(Context context)
    {
        final Resources res = context.getResources();
        final String vin = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_VIN);

        final Vehicle.Builder vehicleBuilder = new Vehicle.Builder(vin);
        vehicleBuilder.model(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_MODEL));
        vehicleBuilder.plate(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_PLATE));
        vehicleBuilder.color(res.getString(R.string.SID_MYBMW_ANDROID_LS15_DEMO_CAR3_COLOR));
        vehicleBuilder.comUnitType(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_COMUNITTYPE));
        vehicleBuilder.modelKey(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_MODELKEY));
        vehicleBuilder.modelRange(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_MODELRANGE));
        vehicleBuilder.yearOfConstruction(new Integer(res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_YEAROFCONSTRUCTION)).shortValue());

        Set<Service> demoServiceList = new HashSet<Service>();
        String demoService = res
        .getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE1);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE2);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE3);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE4);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE5);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE6);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE7);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        demoService = res.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE3_SERVICE8);
        if (demoService != null)
        {
            demoServiceList.add(new Service(demoService, Service.Status.ACTIVATED));
        }

        vehicleBuilder.services(demoServiceList);

        return vehicleBuilder.build();
    }

    /**
     * Returns the service set of the demo car whose VIN equals vehicleId, creating the cars first
     * if needed; the set holds the ACTIVATED entries built in the car methods.
     */
    public Set<Service> getServices(String vehicleId, Context context)
    {
        initDemoVehicles(context);

        // A linear scan is enough for three cars; a null vehicleId matches nothing because equals
        // is called on the car's VIN, not on the argument.
        for (Vehicle vehicle : demoVehicles)
        {
            if (vehicle.getVin().equals(vehicleId))
            {
                return vehicle.getServices();
            }
        }

        // Reached only when no demo VIN matches; the null return applies only if Precondition.fail
        // returns normally.
        Precondition.fail("Vehicle " + vehicleId + " is no demo vehicle!");
        return null;
    }

    /**
     * Ignores both arguments and builds a new result on each call: the service is always
     * acknowledged, the car reports the same fixed coordinates that getDemoUserVehicle1 uses, and
     * it is stationary with ignition and engine off.
     */
    public RSExecution getRSStatus(String vehicleId,
            Service.FineRSType service)
    {
        final RSExecution ret = new RSExecution()
        {
            @Override
            public RSExecution.Status getStatus()
            {
                return RSExecution.Status.ACK;
            }

            @Override
            public double getLatitude()
            {
                return 31.205805;
            }

            @Override
            public double getLongitude()
            {
                return 121.45164;
            }

            @Override
            public boolean isMoving()
            {
                return false;
            }

            @Override
            public boolean isIgnitionOn()
            {
                return false;
            }

            @Override
            public boolean isEngineOn()
            {
                return false;
            }

            @Override
            public Service.FineRSType getRsType()
            {
                // No service type is reported back, so a caller cannot read from the result which
                // service was requested.
                return null;
            }

        };
        return ret;
    }

    /**
     * Returns a new User on each call with a fixed name and id, so instances are not shared
     * between callers.
     */
    public User getUser()
    {
        return new User("Demo User", "DEMO");
    }

    /**
     * Same VIN lookup as getServices, returning the car's image; the car builders in this class
     * never set an image, so the value is whatever Vehicle.Builder leaves by default.
     */
    public VehicleImage getVehicleImage(String vehicleId, Context context)
    {
        initDemoVehicles(context);

        for (Vehicle vehicle : demoVehicles)
        {
            if (vehicle.getVin().equals(vehicleId))
            {
                return vehicle.getImage();
            }
        }

        Precondition.fail("Vehicle " + vehicleId + " is no demo vehicle!");
        return null;
    }

    /**
     * Returns the cached set itself rather than a copy, so a caller's changes alter the demo data,
     * and deleteDemoVehicles empties the set the caller holds.
     */
    public Set<Vehicle> getVehicles(Context context)
    {
        initDemoVehicles(context);

        return demoVehicles;
    }

    /**
     * Builds a status record keyed only by the given vehicle's VIN, using VEHICLE1 status
     * resources, so nothing checks that the vehicle is a demo car. Float.valueOf and
     * Integer.valueOf throw NumberFormatException on non-numeric text: "12.5" parses as a float,
     * while "12,5" fails.
     */
    public UserVehicleBE getDemoUserVehicle1(Context context, Vehicle vehicle) {
        CUserVehicleBE cVehicle = new CUserVehicleBE(vehicle.getVin());

        cVehicle.setTemperatureCooler(Float.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_TEMP_COOLER)));
        cVehicle.setFuelAmount(Float.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_FUEL_AMOUNT)));
        cVehicle.setRangePrognosisNormal(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_RP)));
        cVehicle.setRangePrognosisFullyFueled(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_RP_FULLY_FUELED)));
        cVehicle.setBatteryCheck(Float.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_BATTERY_CHECK)));
        cVehicle.setMileage(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_MILEAGE)));
        cVehicle.setNextService(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE1_NEXT_SRVICE)));

        // The position matches getRSStatus and is stamped with the current time on every call, so
        // each record looks freshly located.
        cVehicle.setLocation(31.205805, 121.45164, new Date());

        return cVehicle;
    }

    /**
     * Same as getDemoUserVehicle1 but with VEHICLE2 resources, and it sets no location, leaving
     * whatever CUserVehicleBE holds by default.
     */
    public UserVehicleBE getDemoUserVehicle2(Context context,
            Vehicle vehicle) {
        CUserVehicleBE cVehicle = new CUserVehicleBE(vehicle.getVin());

        cVehicle.setTemperatureCooler(Float.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_TEMP_COOLER)));
        cVehicle.setFuelAmount(Float.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_FUEL_AMOUNT)));
        cVehicle.setRangePrognosisNormal(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_RP)));
        cVehicle.setRangePrognosisFullyFueled(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_RP_FULLY_FUELED)));
        cVehicle.setBatteryCheck(Float.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_BATTERY_CHECK)));
        cVehicle.setMileage(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_MILEAGE)));
        cVehicle.setNextService(Integer.valueOf(context.getString(R.string.SID_MYBMW_ANDROID_DEMO_VEHICLE2_NEXT_SRVICE)));

        return cVehicle;
    }
}
