/*
 * Loads the user's reserved products, lists them with discounted prices and a total, and places
 * them as one order. onCreate starts LoadCartTask, whose result replaces products and is drawn by
 * renderCart. The checkout button starts PlaceOrderTask over that same list, and a successful
 * order closes the screen. Both tasks report a failing call through handleHttpError with the
 * exception's code.
 */
package com.rennobex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Person;
import com.rennobex.models.Product;

import java.util.ArrayList;

import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;
import unnamed.UiUtils;

/**
 * The buyer's cart: the seafood reserved on the detail screens, with the total. Checkout places one
 * order for it, which the seller then confirms; nothing is paid on this screen.
 */
public class CheckoutSeafoodActivity extends LoadingIndicator implements View.OnClickListener {

    public LinearLayout cartContainer;
    public Button checkoutButton;
    public TextView totalView;
    /**
     * Replaced wholesale by LoadCartTask; PlaceOrderTask orders and clears whatever this list
     * holds when checkout is pressed.
     */
    public ArrayList<Product> products = new ArrayList<Product>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_checkout_layout);

        cartContainer = (LinearLayout) findViewById(R.id.cartListView);
        checkoutButton = (Button) findViewById(R.id.checkout);
        checkoutButton.setOnClickListener(this);
        // The cart is read-only here, so the edit control is hidden.
        findViewById(R.id.editOrder).setVisibility(View.GONE);
        totalView = (TextView) findViewById(R.id.total);

        showProgress();
        new LoadCartTask().execute();
    }

    /**
     * One row per reserved product: name, quantity and its price after the discount.
     */
    public final void renderCart() {
        // Rows are removed first so a second render does not duplicate them.
        cartContainer.removeAllViews();
        double total = 0;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (Product product : products) {
            // discount is a percentage: price 200 with discount 10 gives 200 - 0.1 * 200 = 180,
            // and with reserved 3 the row and its share of the total are 540.
            double price = product.price - product.discount / 100.0 * product.price;
            View row = inflater.inflate(R.layout.item_cart, null);
            ((TextView) row.findViewById(R.id.name)).setText(product.name);
            ((TextView) row.findViewById(R.id.price)).setText(DateUtils2.formatPrice(price * product.reserved));
            UiUtils.appendAndSetView(new StringBuilder(""), product.reserved, "x", (TextView) row.findViewById(R.id.quantity));
            // INVISIBLE keeps the minus button's space, so rows stay aligned while quantities
            // cannot be changed.
            row.findViewById(R.id.minus).setVisibility(View.INVISIBLE);
            cartContainer.addView(row);
            total += price * product.reserved;
        }
        totalView.setText(DateUtils2.formatPrice(total));
    }

    @Override
    public void onClick(View v) {
        // An empty cart, for example before loading ends, does nothing, so no empty order is sent.
        if (v == checkoutButton && products.size() > 0) {
            showProgress();
            new PlaceOrderTask().execute();
        }
    }

    public class LoadCartTask extends AsyncTask<Void, Void, ArrayList<Product>> {
        public int errorCode = 0;

        @Override
        public ArrayList<Product> doInBackground(Void... params) {
            try {
                return ServerApi.instance.getReservedProducts();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<Product> result) {
            hideProgress();
            if (errorCode == 0) {
                products = result;
                renderCart();
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Orders the cart under the buyer's name, phone and address, then gives the reservations back.
     */
    public class PlaceOrderTask extends AsyncTask<Void, Void, Void> {
        public int errorCode = 0;

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The buyer's details are read fresh from the server by the consumer id, and the
                // full name is trimmed before it is sent.
                Person person = ServerApi.instance.getPerson(FishTrackerApplication.getConsumerId());
                ServerApi.instance.placeOrder(products, person.getFullName().trim(), person.phone, person.addr1);
                // Reservations are cleared only after placeOrder returns. If placeOrder throws,
                // the loop is skipped and every product stays reserved; a failed update leaves the
                // later products still reserved.
                for (Product product : products) {
                    product.reserved = 0;
                    ServerApi.instance.updateProduct(product);
                }
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            hideProgress();
            if (errorCode == 0) {
                finish();
            } else {
                handleHttpError(errorCode);
            }
        }
    }
}
