/*
 * Runs option selection before adding a product to the cart. showVariantSheet lists one option's
 * variants in a bottom sheet. A pick records the variant id in selectedOptions and calls addToCart
 * again. addToCart walks the options in order and opens the sheet for the first one still empty,
 * so the cycle repeats until every option has a value. Then it sends a CartProductBean to
 * CartApi2. selectedOptions and product.minOrderQty are changed in place, so the caller's map and
 * bean see the choices.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.ProductOptions;
import com.veldania.bean.pdp.Variant;
import com.veldania.listener.CartItemListener;
import com.veldania.utils.network.CartApi2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductOptionsDialog{

    private Activity activity;
    private CartItemListener listener;
    /**
     * Maps option name to chosen variant id, with "" meaning not chosen yet. Its order must match
     * product.productOptions, because entries are matched by position.
     */
    private LinkedHashMap<String, String> selectedOptions;
    private ProductInfoBean product;
    private CartBean cart;
    
    public ProductOptionsDialog(Activity activity,
                                ProductInfoBean product,LinkedHashMap<String, String> selectedOptions,CartItemListener listener,CartBean cart) {

        this.activity = activity;
        this.listener=listener;
        this.selectedOptions = selectedOptions;
        this.product = product;
        this.cart=cart;

    }
    
    private void addToCart()
    {
    	 ArrayList<ProductOptions> productOptions = product.productOptions;
         // Without a network the method only shows a toast, and no option or cart state changes.
         if (!AppUtils2.isNetworkAvailable(activity))
         {
             Toast.makeText(activity, activity.getResources().getString(com.veldania.R.string.error_network_issue), Toast.LENGTH_LONG).show();
             return;
         }						
         else {
             String message = "";
             try {
             	JSONObject extras=new JSONObject();
             	// counter is the position of the current entry, used to find the ProductOptions at
             	// the same index.
             	int counter = 0;
                 if (AppUtils2.isNotEmpty(selectedOptions))
                 {
                     Iterator entries = selectedOptions.entrySet().iterator();
                     while (entries.hasNext())
                     {
                         try
                         {
                             Map.Entry entry = (Map.Entry) entries.next();
                             String key = (String) entry.getKey();
                             String value = (String) entry.getValue();
                             // Stops at the first empty option. The sheet is opened only when the
                             // option at the same index has the same name; otherwise a generic
                             // toast is shown.
                             if (value.equalsIgnoreCase(""))
                             {
                                 // An option is still unselected: ask for it before adding to cart
                                 if (AppUtils2.isNotEmpty(productOptions)
                                         && AppUtils2.isNotEmpty(productOptions.get(counter).optionName)
                                         && productOptions.get(counter).optionName
                                         .equalsIgnoreCase(key))
                                 {
                                     showVariantSheet(productOptions.get(counter).variants,
                                             productOptions.get(counter).optionText, productOptions
                                                     .get(counter).optionName,
                                             productOptions.get(counter).showColorPallet == 1);
                                 }
                                 else
                                 {
                                     message = "Please select Options";
                                     Toast.makeText(activity,
                                             message,
                                             Toast.LENGTH_LONG).show();
                                 }
                                 // Returns without adding to the cart. Picking a variant in the
                                 // sheet calls addToCart again from the start.
                                 return;

                             }
                             // "Quantity" is left out of extras because it goes into
                             // cartItem.quantity through minOrderQty instead.
                             if(!"Quantity".equalsIgnoreCase(key))
                             {
                            	 extras.put(key, value);
                             }
                         }
                         catch (Exception e)
                         {
                             // Any failure reading an entry, such as productOptions having fewer
                             // items than selectedOptions, ends the attempt with the same toast.
                             message = "Please select Options";
                             Toast.makeText(activity,
                                     message,
                                     Toast.LENGTH_LONG).show();
                             return;
                         }
                         counter++;
                     }
                 }

                 CartProductBean cartItem =new CartProductBean();
                 cartItem.productId=product.productId;
                 // quantity comes from minOrderQty, which a "Quantity" pick may have replaced.
                 cartItem.quantity=product.minOrderQty;
                 cartItem.extras=extras;
                 CartApi2.addToCart(activity,listener,cartItem,cart,true,-1,false,0,"","Product View");
                
             } catch (Exception e) {
             	LogUtils.logException(e);
                 LogUtils.logCrashlytics("Exception in AddtoCart PDP");
             }

         }
    }

    /**
     * Handles the tap on row i. It applies the variant's color to the shared filter drawable,
     * records the pick and retries addToCart.
     */
    private void onVariantChosen(ArrayList variants, String optionName, DialogInterface dialogInterface, int i )
    {
        try{
            if(((Variant)variants.get(i)).hexColorCode!=null &&((Variant)variants.get(i)).hexColorCode.trim().length()>0 && ((Variant)variants.get(i)).hexColorCode.contains("#"))
            {
                LayerDrawable lr = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
                GradientDrawable shape = (GradientDrawable) lr.findDrawableByLayerId(R.id.layer2);
                shape.setColor(Color.parseColor(((Variant)variants.get(i)).hexColorCode));
            }
        }catch (Exception e)
        {
            LogUtils.logException(e);
        }

		if(optionName.equalsIgnoreCase("Quantity"))
		{
			// For the "Quantity" option the variant id is read as a number and becomes the order
			// quantity.
			product.minOrderQty=NumberUtils.parseIntOrZero(((Variant)variants.get(i)).variantId);
		}
		// put replaces the value of a key that already exists, and a LinkedHashMap keeps an
		// existing key in its original position, so the positional match with productOptions still
		// holds.
		selectedOptions.put(optionName, ((Variant)variants.get(i)).variantId);
		
		// Re-enters addToCart, which either asks for the next empty option or places the order.
		addToCart();
	}
    
    public void showVariantSheet(final ArrayList<Variant> variants, String title, final String optionName, boolean isColorPicker)
    {
        final com.cocosw.bottomsheet.BottomSheet.Builder v=new com.cocosw.bottomsheet.BottomSheet.Builder(activity);
        v.title(title);
        // Each row uses its list index as its id, so the click index maps back to variants.get(i).
        for(int i=0;i<variants.size();i++)
        {
            try{
                if(isColorPicker && ((Variant)variants.get(i)).hexColorCode!=null) {
                    if(((Variant)variants.get(i)).hexColorCode.trim().length()>0 && ((Variant)variants.get(i)).hexColorCode.contains("#"))
                    {
                        // mutate() gives each row its own drawable state; without it, setting one
                        // row's color would recolor every row that uses this resource.
                        LayerDrawable lr = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable).mutate();
                        GradientDrawable shape = (GradientDrawable) lr.findDrawableByLayerId(R.id.layer2);
                        shape.setColor(Color.parseColor(((Variant)variants.get(i)).hexColorCode));
                        v.sheet(i,lr, ((Variant) variants.get(i)).variantName);
                    }
                    else
                    {
                        // Color options whose code is blank or has no '#' get a fixed multicolor
                        // icon.
                        Drawable stubDrawable=
                                activity.getResources().getDrawable(R.drawable.multicolor_icon);
                        v.sheet(i,stubDrawable, ((Variant) variants.get(i)).variantName);
                    }
                }
                else{
                    v.sheet(i, ((Variant) variants.get(i)).variantName);
                }
            }catch(Exception e)
            {
                LogUtils.logException(e);
                // If the color cannot be parsed, the row is still added, showing only the name, so
                // ids stay in step with list positions.
                v.sheet(i, ((Variant) variants.get(i)).variantName);
            }
        }
        v.listener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                onVariantChosen(variants, optionName, dialogInterface, i);
            }
        });
        v.show();
    }
}
