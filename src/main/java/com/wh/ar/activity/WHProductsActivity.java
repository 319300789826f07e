/*
 * Product list screen. onCreate builds seven WHProductData entries in a fixed order from resource
 * ids, each with its header images, and binds them through WHProductTableAdapter to a ListView
 * that also has one header row and one footer row. Tapping a product row stores that product in
 * the AppController and then requests the details tab, where WHProductDetailsActivity reads it.
 * Resume enables auto-scrolling of the fields header and logs a screen view; pause scrolls the
 * list back, stops auto-scrolling and returns the header to its first page.
 */
package com.wh.ar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.wh.ar.R;
import com.wh.ar.WHMain;
import com.wh.ar.adapter.WHProductTableAdapter;
import com.wh.ar.controller.AppController;
import com.wh.ar.data.WHProductData;
import com.wh.ar.globals.Globals;
import com.wh.ar.header.WHFieldsHeaderView;
import com.wh.ar.navigation.WHTopBar;
import com.wh.ar.tools.Tools;

import java.util.LinkedList;

/**
 * Lists all available products.
 * */
public class WHProductsActivity extends Activity implements OnItemClickListener
{	
	// The list of products.
	protected LinkedList<WHProductData> mProductData;
	
	
	/**
	 * Built over mProductData itself, so list indices in the adapter match the indices used in
	 * onItemClick.
	 */
	protected WHProductTableAdapter mProductTableAdapter;
	protected ListView mProductTable;
	/**
	 * Text view inside the list's inflated header row, distinct from the paged fields header
	 * below.
	 */
	protected TextView mHeaderView;
	
	/**
	 * Paged header above the list, auto-scrolling only between onResume and onPause.
	 */
	protected WHFieldsHeaderView mFieldsHeaderView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		WebtrendsConfigurator.ConfigureDC(this);
		
		// Lock this activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.products_activity_portrait);
		
		// Refresh fonts.
		setupTexts(this);
		
		// List of products.
		mProductData = new LinkedList<WHProductData>();
		
		
		// People.
		WHProductData data_people = 
				new WHProductData(R.drawable.prod_people,R.string.product_title_people,
								  R.string.product_details_product_description_people,
								  R.string.product_details_ar_title_people, 
								  R.string.product_details_ar_text_people,
								  R.string.product_details_product_title_people,
								  R.string.product_details_link_people,
								  R.string.url_people,
								  R.layout.overlay_product_details_full_image,
								  R.drawable.shape_product_header_text_background,
								  R.string.marker_peope_have_priority);
		// Header images are added in sequence; every product gets three, except Piezomed, which
		// gets five.
		data_people.addHeader(R.drawable.prod_header_people1);
		data_people.addHeader(R.drawable.prod_header_people2);
		data_people.addHeader(R.drawable.prod_header_people3);
		
		
		// Insertion order is list order: an entry's index in mProductData plus one is its ListView
		// position, because the header row takes position 0.
		mProductData.add(data_people);
		
		// Facelight
		WHProductData data_proface = 
				new WHProductData(R.drawable.prod_facelight,R.string.product_title_proface,
						R.string.product_details_product_description_proface,
						R.string.product_details_ar_title_proface, 
						R.string.product_details_ar_text_proface,
						R.string.product_details_product_title_proface,
						R.string.product_details_link_proface,
						R.string.url_proface,
						R.layout.overlay_product_details_full_image,
						R.drawable.shape_product_header_text_background,
						R.string.marker_proface);
		data_proface.addHeader(R.drawable.prod_header_facelight_01);
		data_proface.addHeader(R.drawable.prod_header_facelight_02);
		data_proface.addHeader(R.drawable.prod_header_facelight_03);
		mProductData.add(data_proface);
		
		// Assistina.
		WHProductData data_assistina = 
				new WHProductData(R.drawable.prod_assistina,R.string.product_title_assistina,
						R.string.product_details_product_description_assistina,
						R.string.product_details_ar_title_assistina, 
						R.string.product_details_ar_text_assistina,
						R.string.product_details_product_title_assistina,
						R.string.product_details_link_assistina,
						R.string.url_assistina,
						R.layout.overlay_product_details,
						-1,
						R.string.marker_assistina);
		data_assistina.addHeader(R.drawable.prod_header_assistina01);
		data_assistina.addHeader(R.drawable.prod_header_assistina02);
		data_assistina.addHeader(R.drawable.prod_header_assistina03);
		mProductData.add(data_assistina);
		
		
		// Rugby.
		WHProductData data_rugby = 
				new WHProductData(R.drawable.prod_rugby,R.string.product_title_rugby,
						R.string.product_details_product_description_rugby,
						R.string.product_details_ar_title_rugby, 
						R.string.product_details_ar_text_rugby,
						R.string.product_details_product_title_rugby,
						R.string.product_details_link_rugby,
						R.string.url_rugby,
						R.layout.overlay_product_details_full_image,
						R.drawable.shape_product_header_text_background,
						R.string.marker_rugby);
		data_rugby.addHeader(R.drawable.prod_header_oma);
		data_rugby.addHeader(R.drawable.prod_header_rugby);
		data_rugby.addHeader(R.drawable.prod_header_monster);
		mProductData.add(data_rugby);
		
		// Synea.
		WHProductData data_synea = 
			new WHProductData(R.drawable.prod_synea,R.string.product_title_synea,
					R.string.product_details_product_description_synea,
					R.string.product_details_ar_title_synea, 
					R.string.product_details_ar_text_synea,
					R.string.product_details_product_title_synea,
					R.string.product_details_link_synea,
					R.string.url_synea,
					R.layout.overlay_product_details_full_image,
					-1,
					R.string.marker_synea);
		data_synea.addHeader(R.drawable.synea_mikado_turbinen);
		data_synea.addHeader(R.drawable.synea_penta_led);
		data_synea.addHeader(R.drawable.synea_synvis50);
		mProductData.add(data_synea);
		
		
		// Alegra.
		WHProductData data_alegra = 
			new WHProductData(R.drawable.prod_alegra,R.string.product_title_alegra,
					R.string.product_details_product_description_alegra,
					R.string.product_details_ar_title_alegra, 
					R.string.product_details_ar_text_alegra,
					R.string.product_details_product_title_alegra,
					R.string.product_details_link_alegra,
					R.string.url_alegra,
					R.layout.overlay_product_details_full_image,
					R.drawable.shape_product_header_text_background,
					R.string.marker_alegra);
		data_alegra.addHeader(R.drawable.prod_header_alegra_01);
		data_alegra.addHeader(R.drawable.prod_header_alegra_02);
		data_alegra.addHeader(R.drawable.prod_header_alegra_03);
		
		mProductData.add(data_alegra);
		
		// Piezomed.
		WHProductData data_piezo = 
			new WHProductData(R.drawable.prod_pizomed,R.string.product_title_piezo,
					R.string.product_details_product_description_piezo,
					R.string.product_details_ar_title_piezo, 
					R.string.product_details_ar_text_piezo,
					R.string.product_details_product_title_piezo,
					R.string.product_details_link_piezo,
					R.string.url_piezo,
					R.layout.overlay_product_details_full_image,
					-1,
					R.string.marker_piezo);
		data_piezo.addHeader(R.drawable.pioz_control_unit);
		data_piezo.addHeader(R.drawable.pioz_b7);
		data_piezo.addHeader(R.drawable.pioz_handpiece);
		data_piezo.addHeader(R.drawable.pioz_led_ring);
		data_piezo.addHeader(R.drawable.pioz_s3);
		// After this add the list holds seven products, indices 0 to 6.
		mProductData.add(data_piezo);
		
		
		// Adapter.
		mProductTableAdapter = new WHProductTableAdapter(this,R.layout.product_table_row, mProductData);
		
		// Products table.
		mProductTable = (ListView)findViewById(R.id.productsTable);
		
		LayoutInflater inflator = LayoutInflater.from(this);
	  	// Inflated without a parent because addHeaderView attaches it to the list.
	  	LinearLayout headerLayout = (LinearLayout) inflator.inflate(R.layout.products_list_header, null);
	  	mHeaderView = (TextView)headerLayout.findViewById(R.id.productsARThemes);
	  	mHeaderView.setTypeface(Tools.getFontArial(this));
	  	
	  	// Header & footer.
	  	mProductTable.addHeaderView(headerLayout);
	  	LinearLayout footerLayout = (LinearLayout) inflator.inflate(R.layout.products_list_footer, null);
		// Header and footer are added before setAdapter, which older Android versions require for
		// list views.
		mProductTable.addFooterView(footerLayout);
	  	
		mProductTable.setAdapter(mProductTableAdapter);
		mProductTable.setOnItemClickListener(this);
		
		mFieldsHeaderView = (WHFieldsHeaderView)findViewById(R.id.productsHeaderView);		
	}

	// Scroll to beginning of table view.
	public void resetActivity()
	{
		// Resets the list's own scroll offset; called from onPause so a later visit starts at the
		// top.
		mProductTable.scrollTo(0, 0);
	}
	
	/**
	 * Click one product.
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		// Check if we clicked the header or footer and just ignore them.
		if(!((position == 0) || (position == (mProductData.size()+1))))
		{	
			// ListView positions count the header row as 0 and the footer as size plus 1. With
			// seven products, positions 1 to 7 map to indices 0 to 6, and position 8 is the
			// footer, which the check above skips.
			AppController.instance().setCrtProduct(mProductData.get(position-1));
			// The controller must hold the chosen product before the tab switch.
			AppController.instance().requestTab(Globals.TAB_PRODUCT_DETAILS_INDEX);
		}
	}
	
	/**
	 * Set the top bar title.
	 * */
	public void setupTexts(Context context)
	{	
		// Only the top bar title is set here; the list header's font is set while building the
		// list in onCreate.
		WHTopBar topBar = (WHTopBar)findViewById(R.id.productsTopBar);
		topBar.setTitle(R.string.products_title);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();	
		mFieldsHeaderView.setAutoScrollingEnabled(true);
		
		// Logged on every resume, including the first.
		WHMain.trackScreenView("/Products", "Products");
	}
	
	@Override
    protected void onPause() 
	{
		super.onPause();
		// Runs before the header reset so that both the list and the header are back at their
		// start when the screen is left.
		resetActivity();
		mFieldsHeaderView.setAutoScrollingEnabled(false);
		mFieldsHeaderView.scrollToPage(0);
	}
}
