/*
 * Runs in-app purchasing for a fixed set of workout packs through the Checkout billing library,
 * and unlocks the matching built-in exercises stored in Realm. initialize builds the Billing and
 * the application-wide Checkout, then requests the inventory. The inventory callback posts
 * updateInventory onto the Handler's thread; it stores the SKUs, sets purchasable, marks paid
 * exercises as purchased and notifies Observers. purchase opens a checkout for one activity, and
 * its purchase flow reports to onSuccess, which reloads the inventory to repeat that pass. The
 * hosting activity must forward results through onActivityResult and call stop when it finishes.
 */
package com.pribetix.sevenworkout.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import com.pribetix.sevenworkout.activity.BaseActivity;
import com.pribetix.sevenworkout.model.Exercise;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;
import org.solovyev.android.checkout.Sku;

/**
 * Eager singleton. Observers are notified after every inventory update, so screens can re-read
 * prices and purchasable.
 */
public class PurchaseManager extends Observable implements RequestListener<Purchase> {
    public static final String ABS_PRODUCT_ID = "com.pribetix.7workout.abs";
    public static final String CARDIO_PRODUCT_ID = "com.pribetix.7workout.cardio";
    public static final String CHAIR_PRODUCT_ID = "com.pribetix.7workout.chair";
    public static final String CHEST_ARMS_PRODUCT_ID = "com.pribetix.7workout.chest_arms";
    public static final String CUSTOM_EXERCISE_PRODUCT_ID = "com.pribetix.7workout.custom_exercise";
    public static final String FAT_LOSS_EASY_PRODUCT_ID = "com.pribetix.7workout.fat_loss_easy";
    public static final String FAT_LOSS_HARD_PRODUCT_ID = "com.pribetix.7workout.fat_loss_hard";
    public static final String LAB_HARD_PRODUCT_ID = "com.pribetix.7workout.lab_hard";
    public static final String LEGS_BUTT_PRODUCT_ID = "com.pribetix.7workout.legs_butt";
    public static final String MUSCLE_BUILDING_EASY_PRODUCT_ID = "com.pribetix.7workout.muscle_building_easy";
    public static final String MUSCLE_BUILDING_HARD_PRODUCT_ID = "com.pribetix.7workout.muscle_building_hard";
    public static final String PREMIUM_PRODUCT_ID = "com.pribetix.7workout.premium_pack";
    public static final String SIX_PACK_PRODUCT_ID = "com.pribetix.7workout.six_pack";
    public static final String STRETCH_EASY_PRODUCT_ID = "com.pribetix.7workout.stretch_easy";
    public static final String STRETCH_HARD_PRODUCT_ID = "com.pribetix.7workout.stretch_hard";

    /**
     * These are the SKUs whose details each inventory load requests, so getProductPrice only finds
     * prices for ids in this list.
     */
    private static final String PRODUCT_IDS[] = {
            STRETCH_EASY_PRODUCT_ID,
            STRETCH_HARD_PRODUCT_ID,
            ABS_PRODUCT_ID,
            SIX_PACK_PRODUCT_ID,
            LEGS_BUTT_PRODUCT_ID,
            CHEST_ARMS_PRODUCT_ID,
            FAT_LOSS_EASY_PRODUCT_ID,
            FAT_LOSS_HARD_PRODUCT_ID,
            CARDIO_PRODUCT_ID,
            MUSCLE_BUILDING_EASY_PRODUCT_ID,
            MUSCLE_BUILDING_HARD_PRODUCT_ID,
            CHAIR_PRODUCT_ID,
            LAB_HARD_PRODUCT_ID,
            CUSTOM_EXERCISE_PRODUCT_ID,
            PREMIUM_PRODUCT_ID
    };

    private final String LOG_TAG = getClass().getCanonicalName();

    /**
     * Built when the class loads, but billing, handler and productIdList stay null until
     * initialize runs.
     */
    private static final PurchaseManager manager = new PurchaseManager();

    /**
     * Attached as developer payload to every purchase request and accepted again by
     * isPurchaseValid.
     */
    private static final String IN_APP_DEVELOPER_PAYLOAD = "S8odaG961mkjdc0UxY1UNcjaMzoTrmhwcACH0K5akQJs36FoMse6X80Bk9E2iDA88v2stBoDGdlhsoS6txYECpUqKcGWIcnHgwlT";
    /**
     * Base64 text that fromX turns into the key returned by getPublicKey. SALT_PUBLIC_KEY is the
     * repeating XOR key for that step.
     */
    private static final String ENCRYPT_PUBLIC_KEY = "LiYkHTkPMygnBB8FAB4EJWZARy0zOiozNSIgLh4hXTMrLCo2Nw8+LiMOcjZaJBocRk0XLi8NHi8FAiBRQ00/G1gULn48OQQRRBo/Cl8MGhgdGSkuVhc/CyMVBw0HGQgYXz84EiUIGyY4LkYCMTAaGz4iKyAWWU4WAVo4JjUoVgM0NgE8Cz8qIhwBRCFTbXYFBxVfGwENCgUUFRJTNSQmUQMMMhRfFw9zEA5ZXVkcAVMmIRA9EDslMxAEMRwjW1Q8R0U4FDtZNhM7WyAPBik6PiQpBxsqQFRNFlsWHR0DICEeIAtcDz8VCCwmMzEGDEAUNgsHQhk7XyICFydYO2tGKjsHF1QWHgMxPVM3TTsFCiEDBw4pGSgHPyMqKQwJAjVQBwQUDFlOAyc8XFoFDzc8FDUXMxcDCThMHBEPFxx1GyYKLSAAISwrKCkIDjUFKQFARSwGACozUxgaRCwbJyYnKCgxXwYGFy8VLAAeIT8AGEEeIBxTF0EuKjw8JwE/IysDFiU9LDQ8Ix0=";
    private static final String SALT_PUBLIC_KEY = "com_pribetix_7workout";

    /**
     * The same code is used by createPurchaseFlow, getPurchaseFlow and the filter in
     * onActivityResult, so all three must stay equal.
     */
    public static final int PURCHASE_REQUEST_CODE = 10101;

    /**
     * Bound to the Looper of the thread that called initialize; inventory results are posted here
     * so updateInventory runs on that thread.
     */
    private Handler handler;
    private Billing billing;
    private Checkout checkout;
    /**
     * activityCheckout and activity are set together by purchase and cleared together by stop, so
     * at most one purchase checkout exists.
     */
    private ActivityCheckout activityCheckout;

    private List<String> productIdList;
    /**
     * The IN_APP product from the latest inventory load, read by updateInventory.
     */
    private Inventory.Product inventoryProduct;
    private List<Sku> skus;

    private BaseActivity activity;
    private Inventory.Callback inventoryCallback;

    /**
     * True only when the latest load returned at least one SKU; purchase does nothing while it is
     * false.
     */
    private boolean purchasable = false;

    private PurchaseManager() {
    }

    public static final PurchaseManager getManager() {
        return manager;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    /**
     * Call once, on a thread with a Looper (normally the main thread), because new Handler() binds
     * to it. Every other method except getProductPrice needs the fields set here.
     */
    public void initialize(Context context) {
        handler = new Handler();

        inventoryCallback = new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
                // A null result leaves the previous inventory, SKUs and purchasable as they were.
                if (products != null) {
                    inventoryProduct = products.get(ProductTypes.IN_APP);
                    // Moves updateInventory, which writes Realm and notifies Observers, onto the
                    // Handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateInventory();
                        }
                    });
                }
            }
        };

        billing = new Billing(context, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // Recomputed each time Billing asks for the key rather than held in a field.
                String publicKey = fromX(ENCRYPT_PUBLIC_KEY, SALT_PUBLIC_KEY);
                return publicKey;
            }

            @Override
            public Inventory getFallbackInventory(Checkout checkout, Executor onLoadExecutor) {
                // Uses the Robotmedia inventory only when its database exists on the device;
                // otherwise the library's default fallback applies.
                return RobotmediaDatabase.exists(billing.getContext())
                        ? new RobotmediaInventory(checkout, onLoadExecutor)
                        : super.getFallbackInventory(checkout, onLoadExecutor);
            }
        });
        // Billing must be connected and the Checkout started before reloadInventory can load
        // anything.
        billing.connect();

        checkout = Checkout.forApplication(billing);
        checkout.start();

        productIdList = Arrays.asList(PRODUCT_IDS);

        reloadInventory();
    }

    /**
     * Passes on only results with PURCHASE_REQUEST_CODE, and only while a purchase checkout is
     * open; all other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCheckout != null) {
            if (requestCode == PURCHASE_REQUEST_CODE) {
                activityCheckout.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Acts only for the activity that started the current purchase, so stopping an unrelated
     * activity leaves the flow running.
     */
    public void stop(Activity activity) {
        if (activityCheckout != null && this.activity == activity) {
            activityCheckout.stop();
            activityCheckout = null;
            this.activity = null;
        }
    }

    /**
     * Returns silently when nothing is purchasable, the activity is null or productId is empty.
     * Otherwise the flow is created before start, and the request is sent once the checkout
     * reports ready.
     */
    public void purchase(final String productId, BaseActivity activity) {
        if (purchasable) {
            if (activity != null) {
                if (!StringUtils.isEmpty(productId)) {
                    if (activityCheckout != null) {
                        // Ends any earlier purchase checkout so only one purchase flow is active
                        // at a time.
                        activityCheckout.stop();
                        activityCheckout = null;
                    }

                    this.activity = activity;

                    activityCheckout = ActivityCheckout.forActivity(activity, billing);
                    // Registers this manager as the listener, so the outcome arrives in onSuccess
                    // or onError.
                    activityCheckout.createPurchaseFlow(PURCHASE_REQUEST_CODE, this);
                    activityCheckout.start();

                    activityCheckout.whenReady(new Checkout.Listener() {
                        @Override
                        public void onReady(BillingRequests requests) {

                        }

                        @Override
                        public void onReady(BillingRequests requests, String product, boolean billingSupported) {
                            if (billingSupported) {
                                if (StringUtils.equals(product, ProductTypes.IN_APP)) {
                                    requests.purchase(ProductTypes.IN_APP, productId, IN_APP_DEVELOPER_PAYLOAD, activityCheckout.getPurchaseFlow(PURCHASE_REQUEST_CODE));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Linear search over the SKUs from the latest load. Returns null before the first load or for
     * an id that was not returned, e.g. getProductPrice(ABS_PRODUCT_ID) called right after
     * initialize.
     */
    public String getProductPrice(String productId) {
        String price = null;
        if (skus != null) {
            for (Sku sku : skus) {
                if (StringUtils.equals(sku.id.code, productId)) {
                    price = sku.price;
                    break;
                }
            }
        }
        return price;
    }

    @Override
    public void onSuccess(Purchase result) {
        // A fresh load lets updateInventory unlock the newly bought exercises and refresh
        // Observers.
        reloadInventory();
    }

    @Override
    public void onError(int response, Exception e) {

    }

    /**
     * Asks for every owned purchase plus IN_APP SKU details for all product ids; the result
     * arrives in inventoryCallback. productIdList is null until initialize runs.
     */
    private void reloadInventory() {
        if (productIdList.size() != 0) {
            Inventory.Request request = Inventory.Request.create();
            request.loadAllPurchases();
            request.loadSkus(ProductTypes.IN_APP, productIdList);
            this.checkout.loadInventory(request, inventoryCallback);
        }
    }

    /**
     * Observers are notified on every call, including when there is no product and purchasable is
     * reset to false.
     */
    private void updateInventory() {
        if (inventoryProduct != null) {
            // purchasable is true only with a non-empty SKU list, e.g. a load that returned zero
            // SKUs blocks purchase.
            purchasable = inventoryProduct.getSkus() != null && inventoryProduct.getSkus().size() > 0;
            skus = inventoryProduct.getSkus();
            List<Purchase> purchases = inventoryProduct.getPurchases();
            if (purchases != null && purchases.size() > 0) {
                // Only built-in exercises that are still locked are read, so exercises already
                // unlocked are not written again.
                Realm realm = Realm.getDefaultInstance();
                RealmResults<Exercise> exercises = realm.where(Exercise.class)
                        .equalTo("builtin", true).equalTo("purchased", false).findAll();
                if (exercises != null && exercises.size() > 0) {
                    // One valid premium purchase unlocks every locked built-in exercise without
                    // checking each exercise's own product.
                    Purchase purchase = inventoryProduct.getPurchaseInState(
                            PREMIUM_PRODUCT_ID, Purchase.State.PURCHASED);
                    boolean premiumPurchased = isPurchaseValid(purchase);
                    try {
                        // Writes go through a plain list copied from the query results, inside a
                        // single transaction.
                        List<Exercise> exerciseList = new ArrayList<Exercise>(exercises);
                        realm.beginTransaction();
                        for (Exercise exercise : exerciseList) {
                            boolean purchased = false;
                            if (premiumPurchased) {
                                // all exercise purchased
                                purchased = true;
                            } else {
                                // Otherwise each exercise is matched by its own product id, e.g. a
                                // valid LEGS_BUTT_PRODUCT_ID purchase unlocks exercises carrying
                                // that id.
                                purchase = inventoryProduct.getPurchaseInState(exercise.getProductId(), Purchase.State.PURCHASED);
                                purchased = isPurchaseValid(purchase);
                            }
                            // Only ever sets purchased to true; this pass never locks an exercise
                            // again.
                            if (purchased) {
                                exercise.setPurchased(purchased);
                            }
                        }
                        realm.commitTransaction();
                    } catch (Exception exception) {
                    }
                }
            }
        } else {
            purchasable = false;
        }

        setChanged();
        notifyObservers();
    }

    /**
     * Needs state PURCHASED and a non-empty token and signature. The payload may be empty or must
     * equal IN_APP_DEVELOPER_PAYLOAD, e.g. a null payload passes but any other text fails.
     */
    protected boolean isPurchaseValid(Purchase purchase) {
        return purchase != null && purchase.state == Purchase.State.PURCHASED && StringUtils.isNotEmpty(purchase.token) &&
                StringUtils.isNotEmpty(purchase.signature) &&
                (StringUtils.isEmpty(purchase.payload) || StringUtils.equals(purchase.payload, IN_APP_DEVELOPER_PAYLOAD));
    }
    /**
     * Decodes the Base64 bytes into a String using the platform default charset, then XORs that
     * String with key.
     */
    private String fromX(String input, String key) {
        byte decoded[] = Base64.decode(input, Base64.DEFAULT);
        return xorWithSalt(new String(decoded), key);
    }

    /**
     * Output char i is input[i] XOR salt[i % saltLength], so the output has the input's length.
     * With the 21-char salt used here, index 21 reuses salt[0].
     */
    private String xorWithSalt(String input, String salt) {
        char[] inputCharArray = input.toCharArray();
        char[] saltCharArray = salt.toCharArray();

        int inputLength = inputCharArray.length;
        int saltLength = saltCharArray.length;

        char[] outputCharArray = new char[inputLength];
        for (int i=0; i<inputLength; i++) {
            outputCharArray[i] = (char) (inputCharArray[i] ^ saltCharArray[i%saltLength]);
        }

        return new String(outputCharArray);
    }
}
