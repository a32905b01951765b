/*
 * Holds app-wide settings as public static strings and ints: platform and theme names, drawer menu
 * titles, screen names, keys for extras passed between screens, user-facing messages, form field
 * types and names, and the parts of the store API address. Several values are built by joining
 * others (appVersion, apiVersion, storeBaseUrlPrefix) when the class initialises, so assigning
 * those inputs at run time does not change strings already built from them. No field is final, so
 * any code can reassign one, and every later reader sees the new value.
 */
package com.jalberio.prestashopgenericapp.classes;

public class AppConstants {

    //app related constants i.e common for all apps prepared
    public static String defaultPlatform = "prestashop";//default
    /**
     * Platform names are compared as plain strings; defaultPlatform holds the same text as
     * prestashopPlatform, so the two are equal under equals().
     */
    public static String prestashopPlatform  = "prestashop";
    public static String magentoPlatform  = "magento";

    /**
     * Theme color names are upper-case words; AppPreferences.getThemeColor falls back to
     * defaultThemeColor when no color has been saved, so a fresh install reads "DEFAULT".
     */
    public static String defaultThemeColor = "DEFAULT";
    public static String orangeThemeColor = "ORANGE";
    public static String greenThemeColor = "GREEN";
    public static String blackThemeColor = "BLACK";

    //side drawer menu common titles
    public static String myAccountMenuTitle = "My Account";
    public static String aboutUsMenuTitle = "About Us";
    public static String contactUsMenuTitle = "Contact Us";
    public static String categoriesMenuTitle = "Categories";
    public static String languagesMenuTitle = "Language(s)";
    public static String homeMenuTitle = "Home";

    /**
     * Duration in milliseconds of the bottom_up and bottom_down slide animations.
     */
    public static int animationDuration = 500;
    public static int showcaseDelay = 200;

    //App version
    public static String appVersion = "31";

    //Screen Names
    public static String mainActivityScreenName = "SC_MAIN_ACT_"+AppConstants.appVersion;
    /**
     * Each screen name is its prefix followed by appVersion, joined once when the class
     * initialises: with appVersion "31" this field is "SC_PRODUCT_ACT_31". Reassigning appVersion
     * later leaves every screen name as it was.
     */
    public static String productActivityScreenName = "SC_PRODUCT_ACT_"+AppConstants.appVersion;

    public static String categoryActivityScreenName = "SC_CATEGORY_ACT_"+AppConstants.appVersion;
    public static String filterActivityScreenName = "SC_FILTER_ACT_"+AppConstants.appVersion;

    public static String shoppingCartActivityScreenName = "SC_SHOPPING_CART_ACT_"+AppConstants.appVersion;
    public static String reviewCartActivityScreenName = "SC_REVIEW_CART_ACT_"+AppConstants.appVersion;
    public static String shippingAddressActivityScreenName = "SC_SHIPPING_ADDRESS_ACT_"+AppConstants.appVersion;
    public static String paymentMethodActivityScreenName = "SC_PAYMENT_METHOD_ACT_"+AppConstants.appVersion;

    public static String orderDetailsActivityScreenName = "SC_ORDER_DETAILS_ACT_"+AppConstants.appVersion;

    public static String loginActivityScreenName = "SC_LOGIN_ACT_"+AppConstants.appVersion;

    //Extra Params
    public static String extraHeadingOfCategoryTitle = "headingOfCategoryTitle";
    /**
     * The key text is what counts, not the field name: extraProductAttributeId stores under
     * "idProductAttribute" and extraClientId under "clientID", so code that writes a literal
     * instead of the constant must copy that exact spelling and casing.
     */
    public static String extraCategoryId = "categoryId";
    public static String extraProductId = "productId";
    public static String extraProductAttributeId = "idProductAttribute";
    public static String extraCartProductRequestJson = "cartProductRequestJson";
    public static String extraSearchText = "searchText";
    public static String extraFilterSelectionItem = "filterSelectionItem";
    public static String extraFilterSelection = "filterSelection";
    public static String extraProductImageViewerArray = "productImageViewerArray";
    /**
     * These two values use snake_case, unlike the camelCase keys around them; keys must match
     * character for character.
     */
    public static String extraCategoryIdParam = "category_id";
    public static String extraManufacturerId = "manufacturer_id";

    /**
     * Extra keys whose presence marks the address type; each carries its own name as the value.
     */
    public static String shippingAddressType = "shipping";

    public static String billingAddressType = "billing";

    public static String extraShippingAddressId = "shippingAddressId";
    public static String extraBillingAddressId = "billingAddressId";
    public static String extraAddressId = "addressId";

    public static String ppShippingsKey = "pp_shippings";

    public static String extraShippingAddressDetails = "shippingAddressDetails";
    public static String extraBillingAddressDetails = "billingAddressDetails";
    public static String extraLoginSuccessActivityName = "activityNameForSuccessfulLogin";


    public static String extraPaymentRequestDetails = "paymentRequestDetails";

    public static String extraOrderTotalPrice = "orderTotalPrice";
    public static String extraOrderId = "orderId";
    public static String extraCartId = "cartId";

    public static String extraShippingToReviewCheckout = "shippingToReviewCheckout";

    public static String extraWebViewPageName = "webViewPageName";
    public static String extraWebViewPageLink = "webViewPageLink";

    public static String extraProductOutOfStock = "productOutOfStock";

    public static String extraOrderMessage = "orderMessage";
    public static String extraCurrencyCode = "currencyCode";
    public static String extraCurrencySymbol = "currencySymbol";
    public static String extraClientId = "clientID";

    //App Message

    public static String packageName = "com.jalberio.prestashopgenericapp";

    public static String noInternetMessage = "No internet connection found.";
    public static String requestTimeoutMessage = "Request cannot be process. This might be because of slow internet connection.";
    public static String genericErrorMessage = "Something went wrong. Please try again.";

    public static String wishlistAddFailedMessage = "Product was not added to Wishlist.";
    public static String wishlistRemovedMessage = "Product removed from wishlist.";
    public static String wishlistRemoveFailedMessage = "Product not removed for Wishlist.";

    /**
     * Field type tags are lower-case words, so a type string compared with equals() must match
     * exactly; "TextField" would match none of them.
     */
    public static String textFieldType = "textfield";
    public static String textAreaFieldType = "textarea";
    public static String dateFieldType = "datefield";
    public static String dropdownFieldType = "dropdownfield";
    public static String radioFieldType = "radiofield";
    /**
     * Field names for the address form's country and region inputs.
     */
    public static String countryFieldName = "country_id";
    /**
     * Like countryFieldName, these are snake_case field keys; stateFieldName is "id_state" while
     * countryFieldName is "country_id", with the id part at opposite ends.
     */
    public static String stateFieldName = "id_state";
    public static String phoneFieldName = "phone";
    public static String mobilePhoneFieldName = "phone_mobile";

    public static String phoneRequiredMessage = "*You must register at least one phone number";

    public static String cartStockUnavailableMessage = "Some of the products in the cart are not available in the desired quantity or not in stock. Please remove such product(s) from cart!";

    /**
     * apiVersion is copied into apiQueryPrefix when the class initialises, so changing it
     * afterwards leaves that prefix unchanged. The URLs further down end in "version=" with no
     * value joined in here.
     */
    public static String apiVersion = "1.1";

    /**
     * Change these values for your index.php location
     */
    public static String storeBaseUrlPrefix = ""; //full filepath of your webstore index.php file
    /**
     * defaultStoreUrl is a complete address with scheme and trailing slash, while the URLs below
     * are built from storeBaseUrlPrefix alone and do not include it.
     */
    public static String defaultStoreUrl = "https://www.store.example/"; //This will be your webstore's default URL

    /**
     * The prefix starts with "?" and ends in "route=", so appending one of the route values below
     * completes the query: apiQueryPrefix + routeGetHome ends in "version=1.1&route=appGetHome".
     */
    public static String apiQueryPrefix = "?fc=module&module=kbmobileapp&controller=ApiCall&version=" + AppConstants.apiVersion + "&route=";//No change required

    /**
     * Route names are plain values for the route= parameter that apiQueryPrefix ends with, and
     * they all share the "app" prefix.
     */
    public static String routeGetHome = "appGetHome";
    public static String routeGetCategoryDetails = "appGetCategoryDetails";
    public static String routeGetFilters = "appGetFilters";
    public static String routeGetProductDetails = "appGetProductDetails";
    public static String routeAddToCart = "appAddToCart";
    public static String routeGetCartDetails = "appGetCartDetails";

    public static String routeSaveGiftMessage = "appSaveGiftMessage";
    public static String routeReorder = "appReorder";
    public static String routeApplyDelayShipping = "appApplyDelayShipping";
    public static String routeRemoveDelayShipping = "appRemoveDelayShipping";
    public static String routeAddGiftWrapping = "appAddGiftWrapping";
    public static String routeRemoveGiftWrapping = "appRemoveGiftWrapping";
    public static String routeUpdateCartQuantity = "appUpdateCartQuantity";
    public static String routeApplyVoucher = "appApplyVoucher";
    public static String routeRemoveVoucher = "appRemoveVoucher";
    public static String routeRemoveProduct = "appRemoveProduct";

    public static String routeLogin = "appLogin";

    public static String routeSocialLogin = "appSocialLogin";
    public static String routeRegisterUser = "appRegisterUser";
    public static String routeUpdateProfile = "appUpdateProfile";
    public static String routeGetRegistrationForm = "appGetRegistrationForm";
    public static String routeGetCustomerAddress = "appGetCustomerAddress";
    public static String routeAddAddress = "appAddAddress";
    public static String routeUpdateAddress = "appUpdateAddress";
    public static String routeGetAddressForm = "appGetAddressForm";
    public static String routeGetRegions = "appGetRegions";

    public static String routeCheckout = "appCheckout";
    public static String routeSetShippingMethod = "appSetShippingMethod";

    public static String routeGetOrders = "appGetOrders";
    public static String routeGetOrderDetails = "appGetOrderDetails";
    public static String routeGetWishlist = "appGetWishlist";
    public static String routeAddToWishlist = "appAddToWishlist";
    public static String routeRemoveWishlist = "appRemoveWishlist";
    public static String routeForgotPassword = "appForgotPassword";

    public static String routeGetTranslations = "appGetTranslations";

    public static String routeCheckOrderStatus = "appCheckOrderStatus";

    public static String routeCheckLogStatus = "appCheckLogStatus";

    public static String routeGuestRegistration = "appGuestRegistration";

    public static String routeGetMobilePaymentMethods = "appGetMobilePaymentMethods";
    public static String routeCreateOrder = "appCreateOrder";

    /**
     * These URLs are joined to storeBaseUrlPrefix when the class initialises, so a later
     * assignment to storeBaseUrlPrefix does not reach them. Some add a path segment ending in
     * index.php after the prefix and some start straight with "?", so the same prefix yields a
     * path in one group and a bare query in the other.
     */
    public static String appPaymentUrl = AppConstants.storeBaseUrlPrefix+"/index.php?fc=module&module=kbmobileapp&controller=AppPayment&version=";//No Change Required
    public static String registerRouteUrl = AppConstants.storeBaseUrlPrefix+"?fc=module&module=kbmobileapp&controller=ApiCall&route=Register&version=";
    public static String guestRegisterUrl = AppConstants.storeBaseUrlPrefix+"/index.php?fc=module&module=kbmobileapp&controller=Register";
    public static String appBuilderUrl = "http://www.appbuilder.example/prestashop-android-mobile-app-builder-free";

    public static String sellerPageUrl = AppConstants.storeBaseUrlPrefix+"?fc=module&module=kbmobileapp&controller=ApiCall&route=AppSellerPage&version=";

    public static String sellerCommentPageUrl = AppConstants.storeBaseUrlPrefix+"?fc=module&module=kbmobileapp&controller=ApiCall&route=AppSellerCommentPage&version=";

    public static String saveUserCommentPageUrl = AppConstants.storeBaseUrlPrefix+"?fc=module&module=kbmobileapp&controller=ApiCall&route=AppSaveUserCommentPage&version=";

    /**
     * Unlike the URLs above, updateLangPageUrl is not joined to storeBaseUrlPrefix and holds only
     * the query part.
     */
    public static String updateLangPageUrl = "?fc=module&module=kbmobileapp&controller=ApiCall&route=AppUpdateLangPage&version=";

}
