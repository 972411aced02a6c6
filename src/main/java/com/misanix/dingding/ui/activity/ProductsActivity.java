/*
 * Static screen showing the activity_products layout under the product title, with a back button.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;

import com.misanix.dingding.R;

public class ProductsActivity extends NavBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        setBackVisible(true);
        setMyTitle(R.string.main_sel_product);
    }
}
