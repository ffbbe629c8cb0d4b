package com.valtarel.remote.ui.status.estatus;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtarel.remote.R;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.entities.EUserVehicleBE;
import com.valtarel.remote.data.entities.UserVehicleBE;
import com.valtarel.remote.data.entities.VehicleChargingStateEnum;
import com.valtarel.remote.ui.common.base.AbstractActivity;
import com.valtarel.remote.ui.common.base.TemplateActivity;
import com.valtarel.remote.utils.Precondition;
import com.valtarel.remote.utils.Utils;

/**
 * Electric power view showing the battery charge slots and the energy flow.
 */
public class ElectricPower extends RelativeLayout
{

    /**
     * With 5 slots of 20 percent each, the slots cover a charge level from 0 to 100.
     */
    private static final int SLOTS_COUNT = 5;
    private static final int MAX_CHARGE_LEVEL_FOR_SLOT = 20;
    private final String logTag = Utils.getTag(this);
    private final Context context;
    // the next flag is set in case a relayout is necessary
    private boolean initOnLayout = false;

    public ElectricPower(Context context)
    {
        super(context);
        // The context is kept because onFinishInflate and the adapt methods cast it to Activity,
        // AbstractActivity and TemplateActivity, so this view can only be used inside a
        // TemplateActivity.
        this.context = context;
    }

    public ElectricPower(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public ElectricPower(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // cast context to Activity - this is success because the layout
        // must be contained in an activity
        ((Activity) context).getLayoutInflater().inflate(R.layout.buildingblock_electric_power, this);

        // first check what has to be adopted
        adaptBattery();
        // Button click listeners are attached last, after the buttons exist.
        adaptEnergyFlow();

        addControll();
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.ViewGroup#onWindowFocusChanged(boolean)
     */
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);

        // AnimationDrawable cannot run before the view is attached to a window, so the animations
        // start here rather than when they are built.
        startBackgroundAnimation((ImageView) findViewById(R.id.battery_load));
        startBackgroundAnimation((ImageView) findViewById(R.id.battery_slots));
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The initOnLayout flag is reset after use, so later layout passes do not rebuild the
        // drawables over and over.
        super.onLayout(changed, l, t, r, b);
        // only re-adapt the battery if a relayout was requested
        if (getInitOnLayout())
        {
            adaptBattery();
            adaptEnergyFlow();
            
            // The drawables are new after a rebuild, so their animations must be started again.
            startBackgroundAnimation((ImageView) findViewById(R.id.battery_load));
            startBackgroundAnimation((ImageView) findViewById(R.id.battery_slots));
            
            setInitOnLayout(false);
        }
    }
    
    /**
     * Adds the Listener on the for the buttons displayed
     * int this view.
     */
    private void addControll(){
        ImageButton imgBtn = getPreconditionButton();
        // Both buttons send clicks to the activity's controller, which opens the precondition
        // screen.
        imgBtn.setOnClickListener(((TemplateActivity) context).getController());
        imgBtn = getPlugButton();
        imgBtn.setOnClickListener(((TemplateActivity) context).getController());
    }
    

    /**
     * Adapt the view for electric power with values from current car Running
     * animation on slots level
     */
    private void adaptBattery()
    {
        MyBmwRemoteApp app = (MyBmwRemoteApp) ((AbstractActivity) context).getApplication();
        UserVehicleBE currentVehicle = app.getVehicleDataFacade().getCurrentVehicle();

        if (currentVehicle != null){
            // should be OK, but check if ever changed
            Precondition.check(currentVehicle.isElectric(), "Current vehicle supposed to be electric!");

            // A null battery load is drawn as empty.
            int batteryChargeLoad = 0;
            if (((EUserVehicleBE) currentVehicle).getBatteryLoad() != null)
            {
                batteryChargeLoad = ((EUserVehicleBE) currentVehicle).getBatteryLoad();
            }
            // check the battery charge load is correct
            if (batteryChargeLoad < 0 || batteryChargeLoad > 100)
            {
                Log.i(logTag, "BatteryChargeLoad has not allowed value of: " + batteryChargeLoad
                    + ". It will be changed to 0.");
                batteryChargeLoad = 0;
            }

            boolean isCharging = false;
            
            VehicleChargingStateEnum chargingState = ((EUserVehicleBE) currentVehicle).getChargingState();
            
            // Only the two plugged-in-and-charging states count as charging; preconditioning on
            // its own does not animate the slots.
            if (chargingState != null && (chargingState == VehicleChargingStateEnum.PLUGGED_IN_CHARGING_AND_PRECONDITIONING || 
                    chargingState == VehicleChargingStateEnum.PLUGGED_IN_CHARGING_NOT_PRECONDITIONING))
            {
                isCharging = true;
            }
            
            adaptBatterySlots(batteryChargeLoad, isCharging);
            adaptBatterySlotsLow(batteryChargeLoad, isCharging);

        }
    }
    
    private void adaptEnergyFlow()
    {
        MyBmwRemoteApp app = (MyBmwRemoteApp) ((AbstractActivity) context).getApplication();
        UserVehicleBE currentVehicle = app.getVehicleDataFacade().getCurrentVehicle();

        if (currentVehicle != null){
            // should be OK, but check if ever changed
            Precondition.check(currentVehicle.isElectric(), "Current vehicle supposed to be electric!");
            
            VehicleChargingStateEnum chargingState = ((EUserVehicleBE) currentVehicle).getChargingState();
            

            // A null charging state is shown the same way as an unknown one, as adaptBattery
            // also allows for null.
            if (chargingState == null)
            {
                chargingState = VehicleChargingStateEnum.UNKNOWN;
            }
            switch (chargingState)
            {
                case PLUGGED_IN_NOT_CHARGING_NOT_PRECONDITIONING:
                    setBackgroundImageForLoader(R.drawable.battery_energyflow_inactive);
                    setImageForPreconditionButton(R.drawable.btn_battery_precon_inactive);
                    setImageForPlugButton(R.drawable.btn_battery_plug_inactive);
                    break;

                case PLUGGED_IN_CHARGING_NOT_PRECONDITIONING:
                    setBackgroundImageForLoader(R.drawable.battery_energyflow_bat);
                    setImageForPreconditionButton(R.drawable.btn_battery_precon_inactive);
                    setImageForPlugButton(R.drawable.btn_battery_plug_active);
                    break;

                case PLUGGED_IN_NOT_CHARGING_BUT_PRECONDITIONING:
                    setBackgroundImageForLoader(R.drawable.battery_energyflow_pre);
                    setImageForPreconditionButton(R.drawable.btn_battery_precon_active);
                    setImageForPlugButton(R.drawable.btn_battery_plug_inactive);
                    break;

                case PLUGGED_IN_CHARGING_AND_PRECONDITIONING:
                    setBackgroundImageForLoader(R.drawable.battery_energyflow_both);
                    setImageForPreconditionButton(R.drawable.btn_battery_precon_active);
                    setImageForPlugButton(R.drawable.btn_battery_plug_active);
                    break;

                case NOT_PLUGGED_IN_BUT_PRECONDITIONING:
                    setBackgroundImageForLoader(R.drawable.battery_energyflow_drain_pre);
                    setImageForPreconditionButton(R.drawable.btn_battery_precon_active);
                    setImageForPlugButton(R.drawable.btn_battery_plug_disabled);
                    break;

                case NOT_PLUGGED_IN:
                case UNKNOWN:
                    setBackgroundImageForLoader(R.drawable.battery_energyflow_inactive);
                    setImageForPreconditionButton(R.drawable.btn_battery_precon_inactive);
                    setImageForPlugButton(R.drawable.btn_battery_plug_disabled);
                    break;
            }
        }
        
    }

    /**
     * Method calculates charge level for each slot.
     * 
     * @param batteryChargeLevel
     *            current battery charge level
     * @return table which indicates level charge for each slot.
     */
    private int[] calculateSlotsChargeLevel(int batteryChargeLevel)
    {

        // The result is a fill percentage for each slot. For example, a charge of 47 gives 100,
        // 100, 35, 0, 0.
        int[] slotsChargeLevel = new int[SLOTS_COUNT];

        preapreChargeLevelForSlots(batteryChargeLevel, 1, slotsChargeLevel);

        return slotsChargeLevel;
    }

    /**
     * Recurrence method which fill out table with charge level for each slot.
     * 
     * @param currentBatteryChargeLevel
     *            charge level before fulfillment of slot
     * @param currentSlot
     *            slot number which must be processed
     * @param slotsChargeLevel
     *            table to fulfill
     */
    private void preapreChargeLevelForSlots(int currentBatteryChargeLevel, int currentSlot, int[] slotsChargeLevel)
    {
        // Each call handles one slot (1-based) and passes on the charge left after taking 20 from
        // it, so once the level reaches zero or below every later slot is 0.
        if (currentSlot <= SLOTS_COUNT)
        {
            if (currentBatteryChargeLevel > 0)
            {
                if ((currentBatteryChargeLevel - MAX_CHARGE_LEVEL_FOR_SLOT) >= 0)
                {
                    // slot is full
                    slotsChargeLevel[currentSlot - 1] = 100;
                }
                else
                {
                    // slot is not empty but not full
                    slotsChargeLevel[currentSlot - 1] = (int) (currentBatteryChargeLevel / (float) MAX_CHARGE_LEVEL_FOR_SLOT * 100.0f);
                }
            }
            else
            {
                // slot is empty
                slotsChargeLevel[currentSlot - 1] = 0;
            }
            preapreChargeLevelForSlots(currentBatteryChargeLevel - MAX_CHARGE_LEVEL_FOR_SLOT, (currentSlot + 1),
                slotsChargeLevel);
        }

    }

    /**
     * Calculate alpha which will be both apply to drawable of full slot.
     * 
     * @param chargeLevel
     *            percentage of slot's charge level
     * @return alpha for full one-slot-element.
     */
    private int getAplhaForChargeLevel(int chargeLevel)
    {
        // The alpha is the inverse of the fill: 0 percent gives 255 (opaque cover) and 100 percent
        // gives 0. For example, 35 percent gives (65 / 100) * 255 = 165.
        return (int) (((100 - chargeLevel) / 100F) * 255);
    }

    /**
     * Method will adapt main slots in battery.
     * 
     * @param chargeLevel
     *            battery charge level
     * @param isCharging
     *            was charging right now
     */
    private void adaptBatterySlots(int chargeLevel, boolean isCharging)
    {

        int slotsChargeLevel[] = calculateSlotsChargeLevel(chargeLevel);
        
        // three animation frames while charging, a single static frame otherwise
        int[] layers;
        
        if (isCharging) {
            // These are the frame numbers passed to getDrawableForSlot, which only allows 1 to 3.
            layers = new int[] {1,2,3};
        }else{
            layers = new int[] {1};
        }

        AnimationDrawable anim = new AnimationDrawable();

        for (int layer : layers)
        {
            Drawable[] draws = new Drawable[SLOTS_COUNT];
            for (int slotNumber = 1; slotNumber <= SLOTS_COUNT; slotNumber++)
            {
                int chargePercentage = slotsChargeLevel[slotNumber - 1];
                Drawable drawable = getDrawableForSlot(slotNumber, chargePercentage, isCharging, layer);
                draws[slotNumber - 1] = drawable;
            }

            // create layer from all 5 slots
            LayerDrawable frame = new LayerDrawable(draws);
            // add frame to animation
            anim.addFrame(frame, 200);
        }
        // animation is endless
        anim.setOneShot(false);

        // set animation to view
        ImageView imgSlots = (ImageView) findViewById(R.id.battery_slots);
        // The animation is set as the background so that startBackgroundAnimation can find it with
        // getBackground.
        imgSlots.setBackgroundDrawable(anim);

        // add cover slots- slots with charge level < 1 for each slot
        Drawable[] draws = new Drawable[SLOTS_COUNT];
        for (int slotNumber = 1; slotNumber <= SLOTS_COUNT; slotNumber++)
        {
            // never load - this slot is always empty
            Drawable drawable = getDrawableForSlot(slotNumber, 0, false, 1);
            int chargePercentage = slotsChargeLevel[slotNumber - 1];
            // mutate stops the alpha change from reaching other users of the same drawable
            // resource, which share their state by default.
            drawable.mutate().setAlpha(getAplhaForChargeLevel(chargePercentage));
            draws[slotNumber - 1] = drawable;
        }

        // set layer with 5 drawables to coverslots view
        ImageView imgSlotsCover = (ImageView) findViewById(R.id.battery_slots_cover);
        LayerDrawable background = new LayerDrawable(draws);
        imgSlotsCover.setBackgroundDrawable(background);

    }

    /**
     * Method will adapt low slots below battery.
     * 
     * @param chargeLevel
     *            battery charge level
     */
    private void adaptBatterySlotsLow(int chargeLevel, boolean isCharging)
    {

        int[] slotsChargeLevel = calculateSlotsChargeLevel(chargeLevel);

        // used to set proper alpha value for slots in cover layer
        Drawable draws[] = new Drawable[SLOTS_COUNT];

        // used as cover for low slots- for each slot only slots with charge
        // level less that 1 are returned
        Drawable coverDraws[] = new Drawable[SLOTS_COUNT];

        for (int slotNumber = 1; slotNumber <= SLOTS_COUNT; slotNumber++)
        {

            int chargePercentage = slotsChargeLevel[slotNumber - 1];
            // The low slots are static even while charging: the low template has no frame number.
            Drawable drawable = getDrawableForLowSlot(slotNumber, chargePercentage, isCharging);
            draws[slotNumber - 1] = drawable;

            // use slot which will never load
            Drawable coverDrawable = getDrawableForLowSlot(slotNumber, 0, false);
            // The cover for each low slot is made the same way as for the main slots.
            coverDrawable.mutate().setAlpha(getAplhaForChargeLevel(chargePercentage));

            // add to cover table
            coverDraws[slotNumber - 1] = coverDrawable;
        }

        // create layer for animation
        LayerDrawable background = new LayerDrawable(draws);

        // set background animation
        ImageView imgSlotsLow = (ImageView) findViewById(R.id.battery_slots_low);
        imgSlotsLow.setBackgroundDrawable(background);

        // create layer for cover and use slots with charge level less than 1
        LayerDrawable coverBackground = new LayerDrawable(coverDraws);

        // set background animation
        ImageView imgSlotsLowCover = (ImageView) findViewById(R.id.battery_slots_low_cover);
        imgSlotsLowCover.setBackgroundDrawable(coverBackground);
    }

    /**
     * Method will return drawable for low slot.
     * 
     * @param slotNumber
     *            number of slot
     * @param chargePercentage
     *            percentage of slot's charge level
     * @param isCharging
     *            was currently charging
     * @return drawable for specific low slot
     */
    private Drawable getDrawableForLowSlot(int slotNumber, int chargePercentage, boolean isCharging)
    {
        String nameTemplate = getTemplateName(chargePercentage, isCharging, true);

        Drawable drawable = null;
        if (nameTemplate != null)
        {
            // for slot is full or empty string is the same
            String name = String.format(nameTemplate, slotNumber);
            // If no drawable has the formatted name, getIdentifier returns 0 and getDrawable
            // throws, so a matching resource must exist for every slot number and template.
            int resId = getResources().getIdentifier(name, "drawable", context.getPackageName());
            drawable = getResources().getDrawable(resId);

        }
        return drawable;
    }

    /**
     * Method will return drawable for main slot.
     * 
     * @param slotNumber
     *            number of slot
     * @param chargePercentage
     *            percentage of slot's charge level
     * @param isCharging
     *            was currently charging
     * 
     * @param levelNumber
     *            number of layer in levels animation
     * @return drawable for specific main slot
     */
    private Drawable getDrawableForSlot(int slotNumber, int chargePercentage, boolean isCharging, int levelNumber)
    {

        Precondition.check((levelNumber >= 1 && levelNumber <= 3), "Only 3 layers are defined for charging animation!");

        String nameTemplate = getTemplateName(chargePercentage, isCharging, false);

        Drawable drawable = null;
        if (nameTemplate != null)
        {
            // if was charging then drawable is used to prepare charging
            // animation
            String name = null;
            if (isCharging)
            {
                // Only the charging template has a %2$d frame placeholder. For example, slot 2 in
                // frame 3 becomes battery_slot2_load_3.
                name = String.format(nameTemplate, slotNumber, levelNumber);
            }
            else
            {
                name = String.format(nameTemplate, slotNumber);
            }
            int resId = getResources().getIdentifier(name, "drawable", context.getPackageName());
            drawable = getResources().getDrawable(resId);

        }
        return drawable;
    }

    /**
     * Method will return template of drawable name which will be used in
     * animation.
     * 
     * @param chargePercentage
     *            percentage of slot's charge level
     * @param isCharging
     *            was currently charging
     * @param isLow
     *            is it slot which is placed below main slot
     * @return name template of drawable from which will be taken drawable
     */
    private String getTemplateName(int chargePercentage, boolean isCharging, boolean isLow)
    {
        String nameTemplate = null;

        // slot is full of slot is empty
        if (chargePercentage == 0)
        {
            // A slot at 0 percent always uses the empty image, even while charging. Any non-zero
            // fill uses the load or full image; the partial amount comes only from the cover's
            // alpha.
            nameTemplate = isLow ? "battery_slot%1$d_low_empty" : "battery_slot%1$d_empty";
        }
        else if (isCharging)
        {
            nameTemplate = isLow ? "battery_slot%1$d_low_load" : "battery_slot%1$d_load_%2$d";
        }
        else
        {
            nameTemplate = isLow ? "battery_slot%1$d_low_full" : "battery_slot%1$d_full";
        }
        return nameTemplate;
    }

    /**
     * Sets the image to the battery_load Layout.
     * Ths background image are based on the current <link>VehicleChargingStateEnum</link> a the current <link>EUserVehicleBE</link>
     * The image is (re-)set if the corresponding layout is loaded. This should be done each time the Activity is available.
     * 
     * @see #onLayout(boolean, int, int, int, int)
     * @param resourceId the resource identifier
     */
    private void setBackgroundImageForLoader(int resourceId)
    {
        ImageView loader = (ImageView) findViewById(R.id.battery_load);
        setBackroundImage(resourceId, loader);
    }
    
    /**
     * Sets the image to the btn_precon Layout Button.
     * Ths background image are based on the current <link>VehicleChargingStateEnum</link> a the current <link>EUserVehicleBE</link>
     * The image is (re-)set if the corresponding layout is loaded. This should be done each time the Activity is available.
     * 
     * @see #onLayout(boolean, int, int, int, int)
     * @param resourceId the resource identifier
     */
    private void setImageForPreconditionButton(int resourceId)
    {
        ImageButton btnPrecon = getPreconditionButton();
        setImage(resourceId, btnPrecon);
    }
    
    /**
     * Sets the image to the btn_plug Layout Button
     * Ths background image are based on the current <link>VehicleChargingStateEnum</link> a the current <link>EUserVehicleBE</link>
     * The image is (re-)set if the corresponding layout is loaded. This should be done each time the Activity is available.
     * 
     * @see #onLayout(boolean, int, int, int, int)
     * @param resourceId the resource identifier
     */
    private void setImageForPlugButton(int resourceId)
    {
        ImageButton btnPlug = getPlugButton();
        setImage(resourceId, btnPlug);
    }
    
    /**
     * Gets the Layout Button btn_plug.
     * The Buttons with actions <b> isn't</b> guaranteed
     * @return the Button
     */
    private ImageButton getPlugButton(){
        return (ImageButton) findViewById(R.id.btn_plug);
    }
    
    /**
     * Gets the Layout Button btn_precon.
     * The Buttons with actions <b> isn't</b> guaranteed
     * @return the Button
     */
    private ImageButton getPreconditionButton(){
        return (ImageButton) findViewById(R.id.btn_precon);
    }
    /**
     * Sets the image Resource to the image
     * @param resourceId the image Resource
     * @param image to image to set to
     */
    private void setImage(int resourceId, ImageView image)
    {
        if (image != null)
        {
            image.setImageResource(resourceId);
        }
    }
    
    private void setBackroundImage(int resourceId, ImageView image)
    {
        if (image != null)
        {
            image.setBackgroundResource(resourceId);
        }
    }
    
    private void startBackgroundAnimation(ImageView image)
    {
        // Only animated backgrounds are started. Static layers and energy-flow images are skipped,
        // but a null image would throw here.
        if (image.getBackground() instanceof AnimationDrawable)
        {
            ((AnimationDrawable) image.getBackground()).start();
        }
    }

    public void setInitOnLayout(boolean reloadOnLayout)
    {
        this.initOnLayout = reloadOnLayout;
    }

    public boolean getInitOnLayout()
    {
        return initOnLayout;
    }


}
