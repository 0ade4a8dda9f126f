/*
 * Drives the market screens and ServerApi calls against a local HTTP server opened by BackendStub,
 * then checks the results through the screens' fields and in BackendStub's models and containers.
 * Before each test, start() empties the stub's models and containers and points ServerApi.baseUrl
 * at a fresh port. It then signs in a newly registered user, whose id is kept in userId and in the
 * preferences. Tests seed data with BackendStub.create under the class lock or through ServerApi,
 * open screens with Robolectric, and use waitFor or settle to let background loads reach the
 * screens before asserting. Flows across screens build each next screen from the intent the last
 * one started, and hand results back with receiveResult.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;
import static com.rennobex.FixedHostsTest.message;
import static com.rennobex.JoinedScreensTest.settle;
import static com.rennobex.JoinedScreensTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import backend.BackendStub;

import com.google.android.material.navigation.NavigationView;
import com.rennobex.hd.R;
import com.rennobex.models.Bid;
import com.rennobex.models.BidOffer;
import com.rennobex.models.Company;
import com.rennobex.models.Order;
import com.rennobex.models.Person;
import com.rennobex.models.Product;
import com.rennobex.models.Stock;
import com.rennobex.models.Store;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiException;
import unnamed.CategoryProductsFragment;
import unnamed.ServerApi;
import unnamed.StockFragment;

/** The market's jobs that rest on the backend: the buyer's seafood and cart, orders, profiles, stock and QR codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketTest {
    /**
     * Local server opened for each test; stop() shuts it down.
     */
    HttpServer server;
    /**
     * Id returned by register in start(); the profile test reads the person stored under it.
     */
    int userId;

    @Before
    public void start() throws Exception {
        // Models and containers are static in BackendStub, so each test empties them first; the
        // product, stock and order counts asserted later then start from zero.
        synchronized (BackendStub.class) {
            BackendStub.models.clear();
            BackendStub.containers.clear();
        }
        // Port 0 lets the system choose a free port, and the real one is read back from the bound
        // address.
        server = BackendStub.start(0);
        int port = server.getAddress().getPort();
        ServerApi.baseUrl = "http://127.0.0.1:" + port + "/api";
        // Making the same server the HTTP proxy sends plain HTTP requests made through the JVM's
        // URL connections to it, even when they name another host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // The application context and a preferences file used only by this test are placed into
        // FishTrackerApplication's static fields before any screen is built.
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.appContext = context;
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        // Registering and then logging in leaves ServerApi.instance holding this user's session,
        // so every ServerApi call in the test acts as this user.
        userId = ServerApi.instance.register("9876500003", "4321", "Sea Star", "Mani", "Chennai");
        ServerApi.instance.login("9876500003", "4321");
        // commit() writes synchronously, so the id is stored before the first screen is built.
        FishTrackerApplication.preferences.edit().putInt("CONSUMER_ID", userId).commit();
    }

    @After
    public void stop() throws Exception {
        // settle() is given the screens' pending work while the server is still listening.
        settle();
        // The proxy properties are JVM-wide, so they are cleared for the tests that follow.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * Creates a product priced 400 with discount 10 in the given category. The checkout test's
     * reserved 3 comes back as order quantity 3. The returned JSON carries the id the stub
     * assigned.
     */
    static JSONObject product(String name, int categoryId, int reserved) throws Exception {
        synchronized (BackendStub.class) {
            return BackendStub.create("products", new JSONObject().put("name", name).put("price", 400).put("discount", 10)
                    .put("categoryId", categoryId).put("reserved", reserved));
        }
    }

    /** The Prawns category under the seafood tab's parent (-2). */
    static int prawnsCategory() throws Exception {
        synchronized (BackendStub.class) {
            return BackendStub.create("categories", new JSONObject().put("name", "Prawns").put("parentId", -2)).getInt("id");
        }
    }

    @Test
    public void buyerHomeListsTheSeafoodOfTheCategoryUnderItsTab() throws Exception {
        // The pickle goes into another category id, prawns + 100. A list of exactly one item
        // therefore shows that the tab filters by category.
        int prawns = prawnsCategory();
        product("Tiger prawn", prawns, 0);
        product("Pickle", prawns + 100, 0);
        final FishBuyerHomeActivity activity = Robolectric.buildActivity(FishBuyerHomeActivity.class).setup().get();
        // seafoodTab returns null until the tab's fragment is attached, hence the null check
        // before its adapter is read.
        waitFor(() -> seafoodTab(activity) != null && seafoodTab(activity).productAdapter.items.size() > 0);
        ArrayList<Product> shown = seafoodTab(activity).productAdapter.items;
        assertEquals(1, shown.size());
        assertEquals("Tiger prawn", shown.get(0).name);
    }

    @Test
    public void theBuyerHomeComesBackWithItsSeafoodAfterTheScreenIsRecreated() throws Exception {
        int prawns = prawnsCategory();
        product("Tiger prawn", prawns, 0);
        // The controller is kept so recreate() can rebuild the activity. home.get() then returns
        // the new instance, which is why each lambda calls it again instead of capturing the
        // activity.
        ActivityController<FishBuyerHomeActivity> home = Robolectric.buildActivity(FishBuyerHomeActivity.class).setup();
        waitFor(() -> seafoodTab(home.get()) != null && seafoodTab(home.get()).productAdapter.items.size() > 0);
        home.recreate();
        waitFor(() -> seafoodTab(home.get()) != null && seafoodTab(home.get()).productAdapter.items.size() > 0);
        assertEquals("Tiger prawn", seafoodTab(home.get()).productAdapter.items.get(0).name);
    }

    @Test
    public void theSupplierHomeComesBackWithItsStockAfterTheScreenIsRecreated() throws Exception {
        int prawns = prawnsCategory();
        product("Tiger prawn", prawns, 0);
        ActivityController<FishSupplierHomeActivity> home = Robolectric.buildActivity(FishSupplierHomeActivity.class).setup();
        // Recreating before anything is awaited checks that the stock tab still loads in the
        // rebuilt screen.
        home.recreate();
        waitFor(() -> stockTab(home.get()) != null && stockTab(home.get()).products.size() > 0);
        StockFragment stock = stockTab(home.get());
        assertEquals("Tiger prawn", stock.products.get(0).name);
        // a price that is not a whole number leaves the prawn out of stock; 450 puts it up
        for (String price : new String[] { "4 50", "450" }) {
            // A fresh row view is built on each pass, so the checkbox reflects what the previous
            // pass left. Checking it opens the price dialog read just below.
            CheckBox inStock = (CheckBox) stock.adapter.getView(0, null, stock.listView).findViewById(R.id.stock);
            inStock.setChecked(true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(price);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by the positive-button click before the
            // next pass or the final assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(450, stock.prices.get(0).price);
    }

    /**
     * Finds the StockFragment for category -2 among the child fragments of the supplier screen's
     * buyerFragment. It gives null while that fragment is not attached.
     */
    static StockFragment stockTab(FishSupplierHomeActivity activity) {
        for (Fragment page : activity.buyerFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof StockFragment && ((StockFragment) page).categoryId == -2) {
                return (StockFragment) page;
            }
        }
        return null;
    }

    /**
     * Finds the CategoryProductsFragment for category -2 among homeFragment's child fragments. It
     * gives null until the tab is attached.
     */
    static CategoryProductsFragment seafoodTab(FishBuyerHomeActivity activity) {
        for (Fragment page : activity.homeFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof CategoryProductsFragment && ((CategoryProductsFragment) page).categoryId == -2) {
                return (CategoryProductsFragment) page;
            }
        }
        return null;
    }

    @Test
    public void checkoutOrdersTheReservedSeafoodAndTheSellerMovesTheOrderOn() throws Exception {
        // Only the seer fish has a reserved amount (3), and the cart shows one row, so a product
        // with reserved 0 stays out of it.
        product("Seer fish", 1, 3);
        product("Sardine", 1, 0);
        final CheckoutSeafoodActivity cart = Robolectric.buildActivity(CheckoutSeafoodActivity.class).setup().get();
        waitFor(() -> cart.cartContainer.getChildCount() == 1);
        // Taking the discount of 10 as a percent gives 360 each, and 3 × 360 = 1080.
        assertEquals("Rs. 1080", cart.totalView.getText().toString());
        cart.checkoutButton.performClick();
        // The cart screen finishing is taken as the order having been placed.
        waitFor(() -> cart.isFinishing());

        // Orders are read by status and sort direction. The checkout's order is the only
        // processing one and carries the signed-up first name and the seer fish at quantity 3.
        ArrayList<Order> processing = ServerApi.instance.getOrders("processing", "DESC");
        assertEquals(1, processing.size());
        assertEquals("Mani", processing.get(0).contactPerson);
        assertEquals("Seer fish", processing.get(0).products.get(0).productName);
        assertEquals(3, processing.get(0).products.get(0).quantity);

        // Moving the order to confirmed takes it out of the processing list and puts it into the
        // confirmed one.
        ServerApi.instance.updateOrderStatus("confirmed", processing.get(0).id);
        assertEquals(0, ServerApi.instance.getOrders("processing", "DESC").size());
        assertEquals(1, ServerApi.instance.getOrders("confirmed", "ASC").size());
    }

    @Test
    public void profilesStartFromTheSignUpAndKeepWhatIsSaved() throws Exception {
        // The person starts with the first name and region given to register in start().
        Person person = ServerApi.instance.getPerson(userId);
        assertEquals("Mani", person.firstName);
        assertEquals("Chennai", person.region);
        person.companyName = "Mani Fish Traders";
        // saveProfile answers 1, and the changed company name is read back from the server.
        assertEquals(1, ServerApi.instance.saveProfile(person));
        assertEquals("Mani Fish Traders", ServerApi.instance.getPerson(userId).companyName);

        // The new user has no company, so getCompanyProfile gives null until updateCompany creates
        // one.
        assertNull(ServerApi.instance.getCompanyProfile());
        Company company = new Company();
        company.name = "Sea Foods";
        assertEquals(1, ServerApi.instance.updateCompany(company));
        assertEquals("Sea Foods", ServerApi.instance.getCompanyProfile().name);
    }

    @Test
    public void stockIsListedPerFishNewestFirst() throws Exception {
        // The store's id 7 matches the fishType of the two stocks saved below. The third stock,
        // fishType 8, must not be listed.
        Store seer = new Store();
        seer.id = 7;
        for (String day : new String[] {"2026-01-02T06:00:00.000Z", "2026-01-05T06:00:00.000Z"}) {
            Stock stock = new Stock();
            stock.fishType = 7;
            stock.amount = 250;
            stock.availableDate = day;
            ServerApi.instance.saveStock(stock);
        }
        Stock other = new Stock();
        other.fishType = 8;
        ServerApi.instance.saveStock(other);
        ArrayList<Stock> stocks = ServerApi.instance.getStocks(seer);
        assertEquals(2, stocks.size());
        // The later of the two available dates comes first.
        assertEquals("2026-01-05T06:00:00.000Z", stocks.get(0).availableDate);
    }

    @Test
    public void qrCodeIsGivenOnlyForADeliveredOffer() throws Exception {
        BidOffer offer = new BidOffer();
        synchronized (BackendStub.class) {
            // The offer is created directly in the stub with status sold, not delivered.
            offer.id = BackendStub.create("bid_offers", new JSONObject().put("status", "sold").put("orderNum", "A12")).getInt("id");
        }
        try {
            // Asking for its QR code before delivery must fail with an ApiException carrying code
            // 404.
            ServerApi.instance.getQrCodeName(offer.id);
            fail("a QR code for an offer not delivered");
        } catch (ApiException e) {
            assertEquals(404, e.code);
        }
        offer.status = "delivered";
        // Once the status is delivered, updateDelivery echoes the offer's id in value. After that
        // a QR code name is returned, and a PNG of that name sits in the stub's qrcode container.
        assertEquals(offer.id, ServerApi.instance.updateDelivery(offer).value);
        String name = ServerApi.instance.getQrCodeName(offer.id);
        assertNotNull(BackendStub.containers.get("qrcode").get(name + ".png"));
    }

    @Test
    public void productPictureIsStoredUnderTheProductsId() throws Exception {
        Product product = new Product();
        product.defaultName = "Crab";
        // saveProduct returns the stored product, and its id names the uploaded file.
        product = ServerApi.instance.saveProduct(product);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertEquals(1001, ServerApi.instance.uploadProductImage(picture, product).intValue);
        assertTrue(BackendStub.containers.get("products").get(product.id + ".jpg").length > 0);
    }

    @Test
    public void aNewSellersFirstSubmitCreatesTheCompanyAndAddProductOpensForIt() throws Exception {
        final AccountSellerActivity account = Robolectric.buildActivity(AccountSellerActivity.class).setup().get();
        // Waiting for mCompany means the fields are filled only after the screen has loaded its
        // company.
        waitFor(() -> account.mCompany != null);
        account.mCompanyName.setText("Meena Fish Stall");
        account.mCompanyNumber.setText("9800000003");
        // The bitmap is set directly instead of going through the picture picker.
        account.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        account.submitButton.performClick();
        waitFor(() -> account.isFinishing());
        Company company = ServerApi.instance.getCompanyProfile();
        assertEquals("Meena Fish Stall", company.name);

        final SellerHomeActivity home = Robolectric.buildActivity(SellerHomeActivity.class).setup().get();
        // Waiting for home.company means the click below has a company id to pass on.
        waitFor(() -> home.company != null);
        home.findViewById(R.id.addNewProductView).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
        // The new company's id travels to AddProductActivity under extra1.
        assertEquals(company.id, add.getIntExtra("extra1", 0));
    }

    @Test
    public void theSellerEditsItsOwnProductFromItsDetail() throws Exception {
        Product seer = Product.fromJson(product("Seer fish", 5, 0));
        // The product goes in as the EXTRA parcelable, with extra1 set to true as for the seller's
        // own product.
        Intent own = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("EXTRA", seer).putExtra("extra1", true);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, own).setup().get();
        detail.findViewById(R.id.edit).performClick();
        // The intent the detail screen started is used to build the editor, so the editor receives
        // what the detail screen passed on.
        Intent edit = shadowOf(detail).getNextStartedActivity();
        final ProductEditActivity editor = Robolectric.buildActivity(ProductEditActivity.class, edit).setup().get();
        editor.nameInput.setText("Seer fish (king)");
        editor.priceInput.setText("470");
        editor.discountInput.setText("");
        editor.selectedBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        editor.submitButton.performClick();
        waitFor(() -> editor.isFinishing());
        // Values are read straight from the stub's products model by the product's id.
        assertEquals(470, BackendStub.model("products").get(seer.id).getInt("price"));
        assertEquals("Seer fish (king)", BackendStub.model("products").get(seer.id).getString("name"));
        // the discount of 10 it had is gone once its field is cleared
        assertEquals(0, BackendStub.model("products").get(seer.id).getInt("discount"));
    }

    @Test
    public void aStockWithoutAPriceIsRefusedWithAMessageAndNotPutUp() throws Exception {
        synchronized (BackendStub.class) {
            BackendStub.create("stores", new JSONObject().put("name", "Seer fish"));
        }
        AddFishStockActivity add = Robolectric.buildActivity(AddFishStockActivity.class).setup().get();
        // Store picker round trip: the intent AddFishStockActivity starts builds BidStoreActivity,
        // a tap on its only store sets that screen's result, and receiveResult hands the result
        // back.
        add.storeButton.performClick();
        Intent picker = shadowOf(add).getNextStartedActivity();
        final BidStoreActivity stores = Robolectric.buildActivity(BidStoreActivity.class, picker).setup().get();
        waitFor(() -> stores.gridView.getAdapter().getCount() == 1);
        stores.gridView.performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        assertEquals("Seer fish", add.productNameView.getText().toString());
        // Every field except the price is filled.
        add.minSizeInput.setText("1");
        add.maxSizeInput.setText("2");
        add.stockQtyInput.setText("10");
        add.submitButton.performClick();
        // settle() lets the submit's work finish before the test checks that no stock was created
        // and reads the message.
        settle();
        assertEquals(0, BackendStub.model("stocks").size());
        assertEquals("Enter a valid price and quantity.", message());
    }

    @Test
    public void theBuyersBidsOfAFishListAndABidOpensItsOffers() throws Exception {
        int seer;
        synchronized (BackendStub.class) {
            seer = BackendStub.create("stores", new JSONObject().put("name", "Seer fish")).getInt("id");
        }
        Bid bid = new Bid();
        bid.storeId = seer;
        bid.amount = 420;
        // saveBid returns the bid with its id, and the offer created next links to it by bidId.
        bid = ServerApi.instance.saveBid(bid);
        synchronized (BackendStub.class) {
            BackendStub.create("bid_offers", new JSONObject().put("bidId", bid.id).put("status", "sold").put("orderNum", "A1"));
        }
        FishBuyerHomeActivity home = Robolectric.buildActivity(FishBuyerHomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_bids, 0);
        // The My bids menu item first opens the fish picker.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(BidStoreActivity.class.getName(), picker.getComponent().getClassName());
        // the fish picked comes back as the system hands it on: through a Parcel
        Parcel parcel = Parcel.obtain();
        ServerApi.instance.fetchStores().get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA", Store.CREATOR.createFromParcel(parcel)));
        // Returning the store starts BidListActivity, which is built from that intent and shows
        // the one bid saved above.
        BidListActivity bids = Robolectric.buildActivity(BidListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(1, bids.bidList.getAdapter().getCount());
        bids.bidList.performItemClick(null, 0, 0);
        FishBuyerBidOfferListActivity offers = Robolectric.buildActivity(FishBuyerBidOfferListActivity.class, shadowOf(bids).getNextStartedActivity()).setup().get();
        // The offer linked through bidId is listed with its orderNum.
        assertEquals("A1", offers.bidOffers.get(0).orderNum);
        offers.gridView.performItemClick(null, 0, 0);
        assertEquals(BidOfferDetailActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePictureMenuTakesAPhotoOrChoosesOneFromTheLibrary() {
        AddOfferActivity offer = Robolectric.buildActivity(AddOfferActivity.class).setup().get();
        offer.productImageView.performClick();
        // Tapping the picture opens a list dialog, where item 0 starts the camera.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(offer).getNextStartedActivity().getAction());
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        add.photoView1.performClick();
        menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's bitmap comes back under the data extra and fills one slot of
        // selectedBitmaps.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(1, add.selectedBitmaps.size());
        add.photoView2.performClick();
        menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 starts a chooser. The action sought is on the intent wrapped in EXTRA_INTENT,
        // which is where Intent.createChooser puts its target.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aProductWithoutAPriceIsRefusedWithAMessageAndNotSaved() throws Exception {
        AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        add.photoView1.performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // A camera photo and an English name are supplied, so the price is the only field missing.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        add.englishNameInput.setText("Crab");
        add.submitButton.performClick();
        settle();
        assertEquals("Invalid price", message());
        // No product reaches the stub when the price is refused.
        assertEquals(0, BackendStub.model("products").size());
    }

    @Test
    public void eachPersonListsOnlyTheOrdersItPlaced() throws Exception {
        ArrayList<Product> cart = new ArrayList<Product>();
        cart.add(Product.fromJson(product("Seer fish", 1, 2)));
        // The order is placed as the user signed in by start().
        ServerApi.instance.placeOrder(cart, "Mani", "", "");
        ServerApi.instance.register("9876500004", "4321", "Kadal", "Ravi", "Kochi");
        // Registering and logging in another user switches ServerApi.instance to that session,
        // whose processing list is empty. Logging back in shows the first user's order again.
        ServerApi.instance.login("9876500004", "4321");
        assertEquals(0, ServerApi.instance.getOrders("processing", "DESC").size());
        ServerApi.instance.login("9876500003", "4321");
        assertEquals(1, ServerApi.instance.getOrders("processing", "DESC").size());
    }

    @Test
    public void theSellersStoreButtonOpensTheFishStoreHomeAndItsOrders() {
        SellerHomeActivity seller = Robolectric.buildActivity(SellerHomeActivity.class).setup().get();
        // The store button's intent builds FishStoreHomeActivity, and its My orders menu item
        // opens OrderActivity.
        seller.findViewById(R.id.store).performClick();
        FishStoreHomeActivity store = Robolectric.buildActivity(FishStoreHomeActivity.class, shadowOf(seller).getNextStartedActivity()).setup().get();
        ((NavigationView) store.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_orders, 0);
        assertEquals(OrderActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }
}
