/*
 * Builds a settings screen from a preference XML that handles the theme switch, rating, sharing, a
 * more-apps link and a one-time in-app purchase that removes ads. If the stored flag says ads are
 * already removed, the remove-ads entry is hidden and no billing client is created. Otherwise
 * setupBillingClient connects, a successful connection runs loadProducts, and the returned product
 * details enable the entry. A click runs startPurchase, and the billing library reports the result
 * to onPurchasesUpdated, which acknowledges new purchases and calls onPurchaseComplete to store
 * the flag and recreate the activity.
 */
package com.belvovo.mainbible.ui.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.belvovo.mainbible.R
import com.belvovo.mainbible.SplashActivity
import com.belvovo.mainbible.core.Consts
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoreFragment : PreferenceFragmentCompat(), PurchasesUpdatedListener {
    private lateinit var removeAdsBtn: Preference

    /**
     * The default is replaced in onCreatePreferences by the product id from resources; both
     * loadProducts and onPurchasesUpdated compare against this value, so it must equal the store's
     * product id.
     */
    private var removeAds = "remove_ads"
    private var skuList = mutableListOf("remove_ads")
    /**
     * Stays null until the product query returns a matching entry; startPurchase does nothing
     * while it is null.
     */
    private var removeAdSkuDetails: SkuDetails? = null

    /**
     * Assigned only in setupBillingClient, which runs only in the not-prime branch; reading it
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
        Log.d("BIBLE => ", "onCreatePreferences: Settings Opened")
        // Must run before skuList is rebuilt on the next line so the query asks for the resource
        // id rather than the default.
        removeAds = getString(R.string.remove_ads_product_id)
        skuList = mutableListOf(removeAds)
        val darkModePref: SwitchPreferenceCompat? = findPreference(Consts.SETTINGS_DARK_THEME)
        val rateBtn: Preference? = findPreference("rate_us")
        val shareBtn: Preference? = findPreference("share_app")
        val moreAppsBtn: Preference? = findPreference("more_apps")
        // The !! throws NullPointerException if the preference XML has no entry with the key
        // "remove_ads".
        removeAdsBtn = findPreference<Preference>("remove_ads")!!
        // Kept disabled so a click cannot reach startPurchase before details exist; loadProducts
        // enables it once the matching product arrives.
        removeAdsBtn.isEnabled = false
        if (SharedPrefHandler.isRemoveAdEnabled(requireContext())) {
            // prime user, hide remove ad button
            Log.d("BIBLE => ", "onCreatePreferences: Prime user...")
            removeAdsBtn.isVisible = false
        } else {
            // not a prime user, setup remove ad button click listener
            Log.d("BIBLE => ", "onCreatePreferences: Not a prime user...")
            setupBillingClient()
            removeAdsBtn.setOnPreferenceClickListener {
                startPurchase()
                true
            }
        }

        // Relaunches SplashActivity and finishes the host activity, so the screens are rebuilt
        // after the switch value changes.
        darkModePref?.setOnPreferenceClickListener {
            Log.d("BIBLE => ", "onCreatePreferences: Theme Changed")
            val intent = Intent(context, SplashActivity::class.java)
            startActivity(intent)
            this.activity?.finish()
            true
        }
        rateBtn?.setOnPreferenceClickListener {
            rateUs()
            true
        }
        moreAppsBtn?.setOnPreferenceClickListener {
            openMoreApps()
            true
        }
        shareBtn?.setOnPreferenceClickListener {
            shareApp()
            true
        }
    }

    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The connection is asynchronous; products are loaded only from the OK callback. A
        // disconnect is only logged and not retried, so the entry keeps whatever enabled state it
        // last had.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Ready to make billing request
                    loadProducts()
                } else {
                    println(
                        "BILLING | startConnection " +
                                "| RESULT: ${billingResult.responseCode}"
                    )
                }
            }

            override fun onBillingServiceDisconnected() {
                println("BILLING | onBillingServiceDisconnected | DISCONNECTED")
            }
        })
    }

    fun loadProducts() {
        if (billingClient.isReady) {
            val params = SkuDetailsParams
                .newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()
 
            // The entry is enabled only when a returned sku equals removeAds; an empty list, a
            // null list or a different id leaves it disabled.
            billingClient.querySkuDetailsAsync(params) { billingResult,skuDetailsList ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    println("querySkuDetailsAsync, responseCode: $billingResult")
                    println("querySkuDetailsAsync, responseCode: $skuDetailsList")
                    if (skuDetailsList != null) {
                        for (skuDetails in skuDetailsList) {

                            println("querySkuDetailsAsync, responseCode: ${skuDetails.sku}")

                            if (skuDetails.sku == removeAds) {
                                removeAdSkuDetails = skuDetails
                                removeAdsBtn.isEnabled = true
                            }
                        }
                    }
                } else {
                    println("Can't querySkuDetailsAsync, responseCode: $billingResult")
                }
            }
        }
        else{
            println("Billing Client not ready")
        }
    }


    private fun startPurchase() {

        // Returns silently when the client is not ready or no details were loaded, so a click then
        // has no visible effect.
        if (billingClient.isReady) {
            if (removeAdSkuDetails != null) {
                val skuDetails = removeAdSkuDetails!!
                val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()

                billingClient.launchBillingFlow(requireActivity(), flowParams)
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // OK handles new purchases, ITEM_ALREADY_OWNED treats the product as bought, and every
        // other code is only logged.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d(
                    "BIBLE => ", "onPurchasesUpdated: Billing succeed. " +
                            "Response code =" + billingResult
                )
                purchases?.apply {
                    for (purchase in this) {
                        Log.d("BIBLE => ", "onPurchasesUpdated: " + purchase.sku)
                        if (purchase.sku == removeAds) {
                            // Play Billing expects purchases to be acknowledged, and
                            // unacknowledged ones are refunded after a period; already
                            // acknowledged purchases skip this step.
                            if (!purchase.isAcknowledged) {
                                val acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                // acknowledgePurchase is itself asynchronous with a listener; the
                                // callback only logs, so a failed acknowledgement is not reported
                                // or retried here.
                                CoroutineScope(Dispatchers.IO).launch {
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) {
                                        Log.d("BIBLE => ", "Product Acknowledged!")
                                    }
                                }
                            }
                            // Runs for each matching purchase, acknowledged or not, and without
                            // waiting for the acknowledgement to finish.
                            onPurchaseComplete()
                        }
                    }
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Restores the flag for a user who bought earlier, for example after reinstalling,
                // when the store reports the item as owned.
                onPurchaseComplete()
            }
            else -> Log.d(
                "BIBLE => ", "onPurchasesUpdated: Billing failed. " +
                        "Response code =" + billingResult
            )
        }
    }

    /**
     * The flag is written before the dialog, so when the activity is recreated onCreatePreferences
     * sees a prime user and hides the entry.
     */
    private fun onPurchaseComplete() {
        SharedPrefHandler.setRemoveAdEnabled(requireContext(), true)
        val dialog = MaterialAlertDialogBuilder(requireContext())
        dialog.setTitle(requireContext().getString(R.string.purchase_success_title))
        dialog.setMessage(requireContext().getString(R.string.purchase_success_msg))
        dialog.setPositiveButton(requireContext().getString(R.string.continue_txt)) { _, _ ->
            // Restart Activity
            requireActivity().recreate()
        }
        // Not cancelable, so the only way out is the Continue button, which recreates the
        // activity.
        dialog.setCancelable(false)
        dialog.create()
        dialog.show()
    }

    private fun rateUs() {
        val intent = Intent(Intent.ACTION_VIEW)
        // The store link is formed by appending the app's package name to Consts.PLAY_STORE_LINK;
        // a null context would append the text "null".
        intent.data =
            Uri.parse(Consts.PLAY_STORE_LINK + context?.applicationContext?.packageName)
        // A chooser lets the user pick which app opens the link.
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }


    private fun openMoreApps() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data =
            Uri.parse(Consts.APPS_HIVE_STORE_LINK)
        // Uses the same chooser title string as sharing and rating.
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }


    private fun shareApp() {
        // The shared text is the message string followed directly by the store link and package
        // name, with no separator added.
        val url = getString(R.string.share_app_message) +
                Consts.PLAY_STORE_LINK +
                context?.applicationContext?.packageName
        // ACTION_SEND with text/plain lets any app that accepts shared text receive the subject
        // and message.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject))
        i.putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(i, getString(R.string.share_title)))
    }

}
