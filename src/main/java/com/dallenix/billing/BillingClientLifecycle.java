package com.dallenix.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dallenix.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.hadilq.liveevent.LiveEvent;

/**
 * Permet de gérer les billings
 */
public class BillingClientLifecycle implements LifecycleObserver,
                                               PurchasesUpdatedListener,
                                               ProductDetailsResponseListener,
                                               PurchasesResponseListener,
                                               BillingClientStateListener {

    /**
     * Reçoit les achats traités.
     */
    public LiveEvent<List<Purchase>> purchaseProcessor = new LiveEvent<>();
    /**
     * Les ProductDetails, indexés par productId.
     */
    private final MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData = new MutableLiveData<>();
    /**
     * Le {@link BillingClient}, créé à ON_CREATE.
     */
    private BillingClient billingClient = null;
    /**
     * L'application
     */
    private final Application application;

    /**
     * Permet d'avoir une seule instance pour tout l'app.
     */
    private static volatile BillingClientLifecycle instance = null;

    /**
     * Renvoie l'instance unique de BillingClientLifecycle, créée au premier appel.
     * @param application object Application
     * @return instance de BillingClientLifecycle
     */
    public static BillingClientLifecycle getInstance(Application application) {
        // The first call creates the instance under the class lock, and later calls ignore their
        // application argument. The volatile field lets the unlocked check see a fully built
        // instance.
        if (null == instance) {
            synchronized (BillingClientLifecycle.class) {
                if (null == instance) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }

        return instance;
    }

    /**
     * Garde l'application utilisée pour créer le BillingClient.
     */
    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * ON_CREATE
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        AppLogger.debugWithTag("BillingClientLifecycle", "ON_CREATE");

        // Ferme la connexion existante avant de créer un nouveau billingClient.
        if (null != billingClient && billingClient.isReady()) {
            AppLogger.debugWithTag("BillingClientLifecycle",
                                  "BillingClient can only be used once -- closing "
                                          + "connection and reconnect");
            billingClient.endConnection();
        }

        // A new client is built on every ON_CREATE. The log above states that a client is used
        // only once, so the previous one is closed first.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                           .enableOneTimeProducts()
                           .build())
                .build();
        // The connection result arrives in onBillingSetupFinished, which queries existing
        // purchases when setup succeeds.
        if (!billingClient.isReady()) {
            AppLogger.debugWithTag("BillingClientLifecycle", "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * ON_DESTROY
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        AppLogger.debugWithTag("BillingClientLifecycle", "ON_DESTROY");
        // billingClient is assigned only in create(), so this expects ON_CREATE to have run first.
        if (billingClient.isReady()) {
            Log.d("BillingClientLifecycle", "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Après avoir lancé le flux de billing, les utilisateurs peuvent acheter ou annuler l'action.
     * Cette méthode est un listener enregistré dans l'update du flux de billing.
     *
     * @param billingResult le résultat de l'achat.
     * @param purchases     Liste d'achat si OK.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        AppLogger.debugWithTag("BillingClientLifecycle",
                              String.format("onPurchasesUpdated: %s %s",
                                            billingResult.getResponseCode(),
                                            billingResult.getDebugMessage()));
        // Only codes 0, 1, 7 and 5 have cases. Any other code falls through with nothing logged or
        // forwarded.
        switch (billingResult.getResponseCode()) {
            case 0:
                // Both branches forward the list exactly as received, so purchaseProcessor can
                // also receive null.
                if (null == purchases) {
                    AppLogger.debugWithTag("BillingClientLifecycle", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    AppLogger.debugWithTag("BillingClientLifecycle", "onPurchasesUpdated: " + purchases);
                    processPurchases(purchases);
                }
                break;
            // Cancels, already-owned items and configuration errors are only logged, and nothing
            // reaches purchaseProcessor.
            case 1:
                AppLogger.debugWithTag("BillingClientLifecycle",
                                      "onPurchasesUpdated: USER_CANCELED "
                                              + "the purchase");
                break;
            case 7:
                AppLogger.debugWithTag("BillingClientLifecycle",
                                      "onPurchasesUpdated: The user already owns "
                                              + "this item");
                break;
            case 5:
                AppLogger.debugWithTag("BillingClientLifecycle",
                                      "onPurchasesUpdated: Developer error means "
                                              + "that Google Play " + "does not recognize the configuration. If you "
                                              + "are just getting started, make sure you have configured the "
                                              + "application correctly in the " + "Google Play Console. The SKU product ID "
                                              + "must match and the APK you " + "are using must be signed with release keys."
                                       );
                break;
        }
    }

    /**
     * Appelé à la fin de la connexion; interroge les achats si elle a réussi.
     *
     * @param billingResult data result
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingClientLifecycle", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Only a result code of 0 leads to a purchase query. Other setup results are just logged.
        if (responseCode == 0) {
            // L'application BillingClient est prête.
            queryPurchases();
        }
    }

    /**
     * Traite les achats renvoyés par la requête des achats existants.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // The result code is not checked here, so the list is forwarded whatever the response was.
        processPurchases(purchases);
    }

    /**
     * Appelé si le service de billing est déconnecté; se contente de journaliser.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // No reconnection is attempted here, and a new connection starts only from create().
        AppLogger.debugWithTag("BillingClientLifecycle", "onBillingServiceDisconnected");
    }

    /**
     * Mettre à jour le LiveData avec les détails des produits
     *
     * @param billingResult   billingResult
     * @param productDetailsList productDetailsList
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                             List<ProductDetails> productDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case 0:
                AppLogger.debugWithTag("BillingClientLifecycle",
                                      "onProductDetailsResponse: " + responseCode + " "
                                              + debugMessage);
                // An empty response still replaces the previous map, so getProductDetails then
                // returns null for every id.
                if (productDetailsList.isEmpty()) {
                    productDetailsLiveData.setValue(Collections.emptyMap());
                } else {
                    // Map product ID to productDetails
                    Map<String, ProductDetails> map = new HashMap<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        AppLogger.debugWithTag("BillingClientLifecycle",
                                              "onProductDetailsResponse "
                                                      + "productDetails: "
                                                      + productDetails);
                        // If two entries share an id, the later entry overwrites the earlier one.
                        map.put(productDetails.getProductId(), productDetails);
                    }
                    productDetailsLiveData.setValue(map);
                }
                break;
            // A failed response leaves the last published map in place.
            default:
                AppLogger.debugWithTag("BillingClientLifecycle",
                                      "onSkuDetailsResponse: " + responseCode + " "
                                              + debugMessage);
        }
    }

    /**
     * Appeler cela après acheté un nouveau produit avec succès, ou après avoir récupéré la
     * dernière liste d'achats suite à l'appel de {@link BillingClient#launchBillingFlow(Activity,
     * BillingFlowParams)}.
     *
     * @param purchases la liste des achats à traiter.
     */
    private void processPurchases( List<Purchase> purchases) {
        Log.d("BillingClientLifecycle", purchases != null
                ? "processPurchases: " + purchases.size() + " purchase(s)"
                : "processPurchases: with no purchases");
        // Every path into purchaseProcessor goes through here, null lists included.
        purchaseProcessor.setValue(purchases);
    }

    /**
     * Interroge les détails de chaque produit; la réponse met à jour la LiveData.
     *
     * @param productIds la liste des productID.
     */
    public void queryProductDetails(List<String> productIds) {
        AppLogger.debugWithTag("BillingClientLifecycle", "queryProductDetails");

        // An empty id list sends no request, so the LiveData keeps its previous value.
        if (productIds.isEmpty()) {
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();


        for (String product : productIds) {
            // Every id is sent with the same "inapp" string, so all ids in one call share that
            // product type.
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(product)
                                    .setProductType("inapp")
                                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        AppLogger.debugWithTag("BillingClientLifecycle", "querySkuDetailsAsync");
        billingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * In order to make purchases, you need the {@link ProductDetails} for the item or
     * subscription you wish to purchase.
     *
     * @param productId the product ID for the in-app product.
     * @return les ProductDetails, ou null s'ils ne sont pas connus.
     */
    public ProductDetails getProductDetails(String productId) {
        // This returns null both before any details have arrived and when the id was missing from
        // the last successful response.
        if (productDetailsLiveData.getValue() != null
                && productDetailsLiveData.getValue().containsKey(productId)) {
            return productDetailsLiveData.getValue().get(productId);
        } else {
            return null;
        }
    }

    /**
     * Lance l'achat avec le {@link BillingClient}.
     *
     * @param activity          {@link Activity} pour l'achat de l'appel au flux de facturation.
     * @param productId         productId of the {@link ProductDetails} being
     *                          purchased.
     * @param obfuscatedAccountId a unique ID tied to the account making the purchase.
     */
    public int launchBillingFlow(Activity activity, String productId, String obfuscatedAccountId) {
        // A failed check is only logged, and the flow is still attempted below.
        if (!billingClient.isReady()) {
            Log.e("BillingClientLifecycle", "launchBillingFlow: BillingClient is not ready");
        }

        ProductDetails productDetails = getProductDetails(productId);
        if (productDetails == null) {
            AppLogger.debugWithTag("BillingClientLifecycle",
                                  "launchBillingFlow: Could not find "
                                          + "ProductDetails to make purchase.");
            // The value 100 comes from this method, not from a billing result, and callers see it
            // only when no details are loaded for productId.
            return 100;
        }

        AppLogger.debugWithTag("BillingClientLifecycle launchBillingFlow", "obfuscatedAccountId: " + obfuscatedAccountId);

        // Each purchase flow carries exactly one product.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());

        // Launch purchase flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        AppLogger.debugWithTag("BillingClientLifecycle",
                              "launchBillingFlow: BillingResponse " + responseCode + " "
                                      + debugMessage);

        // The launch response code is returned unchanged, and the purchase itself is reported
        // later through onPurchasesUpdated.
        return responseCode;
    }

    /**
     * Interrogez Google Play Billing pour des achats de produits existants.
     */
    public void queryPurchases() {
        // This returns silently while the check fails. onBillingSetupFinished calls it again after
        // each successful connection.
        if (!billingClient.isReady()) {
            AppLogger.debugWithTag("BillingClientLifecycle", "queryPurchases: BillingClient is not ready");
            return;
        }

        // Query for existing in-app products that have been purchased.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                    .setProductType("inapp")
                                    .build(),
                            this);
    }

    /**
     * Consomme l'achat.
     *
     * @param purchase l'achat à consommer.
     */
    public void consumePurchase(final Purchase purchase) {
        // Consumption is asynchronous, and handleConsumeResult runs once the response comes back.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = (billingResult, outToken) -> {
            handleConsumeResult(purchase, billingResult, outToken);
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * This method only logs. A failed consume is neither retried nor reported to any caller.
     */
    private static void handleConsumeResult( final Purchase purchase,
                                              BillingResult billingResult,
                                              String outToken) {
        AppLogger.debugWithTag("BillingClientLifecycle consumePurchase", purchase + "/" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == 0) {
            AppLogger.debugWithTag("BillingClientLifecycle consumePurchase", "Success! / " + purchase);

        }
    }
}
