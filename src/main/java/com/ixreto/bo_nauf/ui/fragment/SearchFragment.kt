/*
 * Shows a search screen where the user narrows travel packages by destination, month and a maximum
 * price, then hands the resulting list on. Once the activity is created, it requests the search
 * packages and a banner; the package response fills the city list and month list and sets the
 * price range. Picking a city or a month recomputes chosenPackages and the min and max prices, the
 * maxPrice and minPrice LiveData push those into the labels, and the seek bar sets chosenPrice.
 * The search button filters and sorts the packages, stores them in App's data holder and opens the
 * "search" content fragment. Showing the keyboard clears the city, month and price choices back to
 * the full server range.
 */
package com.ixreto.bo_nauf.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.ixreto.bo_nauf.App
import com.ixreto.bo_nauf.R
import com.ixreto.bo_nauf.network.responce.GetCommercialResponse
import com.ixreto.bo_nauf.network.responce.dto.Package
import com.ixreto.bo_nauf.network.responce.Repository
import com.ixreto.bo_nauf.network.responce.SearchResponse
import com.ixreto.bo_nauf.ui.BaseActivity
import com.ixreto.bo_nauf.ui.ContentActivity
import com.ixreto.bo_nauf.ui.adapters.SearchCityAdapter
import com.ixreto.bo_nauf.utils.KeyboardEvents
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlin.random.Random

/**
 * Implements KeyboardEvents, so onKeyboardVisibility can run between setKeyboardListener in
 * onResume and removeKeyboardListener in onPause. Its fields outlive the view, so choices made
 * before the view is rebuilt are read again when the next package response arrives.
 */
class SearchFragment : Fragment() , KeyboardEvents{

    /**
     * Destination id (first) and its display name (second), taken from filters.dest; null while no
     * city is chosen.
     */
    var chosenDest: Pair<String?, String?>? = null

    /**
     * Gap between the current max price and chosenPrice. The seek bar listener writes it, and it
     * is used to put the thumb back at the same price after the view is rebuilt; 0 means the thumb
     * sits at the maximum.
     */
    var seekBarDifference = 0
    /**
     * Lowest package price in the last response, where a package without a price is compared as 0.
     */
    internal var minimumPriceOfPackagesFromServer = 0

    private var contentActivity: ContentActivity? = null

    var citiesAdapter: SearchCityAdapter? = null
    var monthsAdapter: ArrayAdapter<String>? = null

    /**
     * Observed in onActivityCreated: each new value updates the max label and is copied into
     * chosenMaxPrice.
     */
    var maxPrice: MutableLiveData<Int?>? = MutableLiveData()

    var minPrice: MutableLiveData<Int?>? = MutableLiveData()

    /**
     * Last package response; read again when the keyboard resets the filters and when the search
     * button falls back to all packages.
     */
    var searchRes: SearchResponse? = null

    /**
     * Packages that match the chosen city and/or month; when this is empty, the search uses every
     * package.
     */
    var chosenPackages: List<Package?>? = emptyList()

    /**
     * Price ceiling from the seek bar; 0 means none was set, and the search then skips the price
     * filter.
     */
    var chosenPrice: Int? = 0

    /**
     * Copies of the LiveData values, kept so the range can be restored when the view is rebuilt; 0
     * counts as unset.
     */
    var chosenMinPrice: Int? = 0
    var chosenMaxPrice: Int? = 0


    /**
     * Month id to name entries whose name equals the picked month.
     */
    var chosenMonths: Map<String, String>? = emptyMap()

    /**
     * Each of these getters looks the view up again on every access and gives null when the
     * fragment has no view.
     */
    private val cityRecycler: RecyclerView?
        get() = view?.findViewById(R.id.search_rv)

    private val monthsListView: ListView?
        get() = view?.findViewById(R.id.month_rv)

    private val monthText: TextView?
        get() = view?.findViewById(R.id.month_chooser)

    private val citySearch: EditText?
        get() = view?.findViewById(R.id.city_search)

    private val pricesBetween: TextView?
        get() = view?.findViewById(R.id.search_prices)

    private val seekMaxPrice: TextView?
        get() = view?.findViewById(R.id.seekbar_max_price)

    private val seekMinPrice: TextView?
        get() = view?.findViewById(R.id.seekbar_min_price)

    private val seekBar: SeekBar?
        get() = view?.findViewById(R.id.search_seekbar)

    /**
     * Runs before the view exists. It shows the loading indicator, which getSearchPackages hides
     * on either outcome, and it hides the bottom bar, the menu button and pull-to-refresh for this
     * screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentActivity = activity as? ContentActivity
        contentActivity?.let {
            it.showHideLoading(true)
            it.setBottomBarVisibility(false)
            BaseActivity.getFlyingCarpetActionBar()?.setMenuBtnVisibility(false)
            it.pullRefreshLayout.isEnabled = false
            it.pullRefreshLayout.isRefreshing = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The month label is gray while it still shows the placeholder and black once a month is
        // shown, the same rule setMonthText uses.
        view?.let { currentView ->

            if (monthText?.text == getString(R.string.choose_travel_date)) {
                monthText?.setTextColor(ContextCompat.getColor(currentView.context, android.R.color.darker_gray))
            } else {
                monthText?.setTextColor(ContextCompat.getColor(currentView.context, android.R.color.black))
            }
            // Registered here and removed in onPause, so keyboard events arrive only while the
            // fragment is resumed.
            setKeyboardListener(view)
        }
    }

    override fun onPause() {
        super.onPause()
        removeKeyboardListener(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The keyboard is hidden while the view still has its window token. The activity reference
        // is dropped with the view and taken again in onActivityCreated for the next one.
        hideKeyboard()
        contentActivity = null
    }

    /**
     * Wires up the view in order. The price observers come first, so the values set by the package
     * response reach the labels. The months adapter comes next, because it must exist before
     * getSearchPackages fills it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        contentActivity = activity as? ContentActivity

        view?.context?.let {  context ->
            maxPrice?.observe(viewLifecycleOwner, Observer { it ->
                if (chosenPrice == 0) {
                    // The range text follows the max price only while no ceiling is chosen; after
                    // that, the seek bar listener sets it.
                    pricesBetween?.text = getString(R.string.price_between, it)
                }
                seekMaxPrice?.text = "$$it"
                chosenMaxPrice = maxPrice?.value
            })

            minPrice?.observe(viewLifecycleOwner, Observer {
                seekMinPrice?.text = "$$it"
                chosenMinPrice = minPrice?.value
            })

            // A new, empty adapter for each view, so the package response adds months to a fresh
            // list.
            monthsAdapter = ArrayAdapter(context, R.layout.spinner_dropdown)

            getSearchPackages(context)

            // Each tap resets the label to the placeholder and opens or closes the list; picking
            // an item sets the label again.
            monthText?.setOnClickListener {
                setMonthText()
                toggleMonthsListVisibility()
            }

            citySearch?.setOnClickListener {
                // Taps on the field hide the keyboard only while the city list is shown.
                if (cityRecycler?.visibility == View.VISIBLE) {
                    hideKeyboard()
                }
            }

            // The banner data is requested once and then reused from the data holder.
            if (App.getDataHolder().getCommercial() == null) {
                getBannerFromServer()
            } else {
                setBannersImages()
            }

            view?.let {
                it.findViewById<TextView>(R.id.search_button)?.let { btn ->
                    btn.setOnClickListener {
                        hideKeyboard()
                        // Send packages to Fragment
                        // Use the chosen packages, or all packages when none are chosen
                        var currentPackages = if (chosenPackages.isNullOrEmpty()) {
                            searchRes?.packages
                        } else {
                            chosenPackages
                        }
                        // Don't filter packages by price if price didn't change or wasn't set
                        if (chosenPrice != searchRes?.filters?.price && chosenPrice != 0) {
                            // A package whose price is null counts as 0 and always passes.
                            // Example: with chosenPrice 600 and filter price 800, prices 300, 600
                            // and 700 keep 300 and 600. A chosenPrice equal to the filter price is
                            // the full maximum, so nothing is dropped.
                            currentPackages = currentPackages?.filter { it?.getPriceInt() ?: 0 <= (chosenPrice ?: 0)}
                        }
                        // Sorted by price ascending, with null prices first, and stored for the
                        // fragment opened next. chosenPrice is reset so the next visit starts
                        // without a ceiling.
                        App.getDataHolder().searchPackages = currentPackages?.sortedBy { it?.getPriceInt() }
                        chosenPrice = 0

                        contentActivity?.openNewContentFragment("search")
                    }
                }

            }
        }
    }

    /**
     * Picks one search banner at random. It is shown only when both its file and its link are
     * non-empty, and a tap opens the link.
     */
    private fun setBannersImages() {
        if (App.getDataHolder().getCommercial().searchBanners != null && !App.getDataHolder().getCommercial().searchBanners.isNullOrEmpty()) {

            // The upper bound of nextInt is exclusive, so with 3 banners the index is 0, 1 or 2.
            val randomInt = Random.nextInt(0, App.getDataHolder().getCommercial().searchBanners.indices.last+1)
            val banner = App.getDataHolder().getCommercial().searchBanners[randomInt].file
            val bannerLink = App.getDataHolder().getCommercial().searchBanners[randomInt].link

            if (!banner.isNullOrEmpty()) {
                if (!bannerLink.isNullOrEmpty()) {

                    view?.findViewById<ImageView>(R.id.banner)?.setOnClickListener {
                        navigateToLink(randomInt)
                    }

                    // The image view becomes visible only after Picasso loads the image, and it is
                    // hidden on a load error.
                    Picasso.get()
                        .load(banner)
                        .into(view?.findViewById<ImageView>(R.id.banner), object: Callback {
                            override fun onSuccess() {
                                Log.e("picasso", "image uploaded")
                                view?.findViewById<ImageView>(R.id.banner)?.visibility = View.VISIBLE
                            }

                            override fun onError(e: Exception) {
                                view?.findViewById<ImageView>(R.id.banner)?.visibility = View.GONE
                            }

                        })
                }
            }
        }
    }

    private fun getBannerFromServer() {

        Repository.getBanner( {
        }, {
            // The response is cached, so later visits use setBannersImages without a request. A
            // response that comes after the view has gone is only cached.
            App.getDataHolder().setCommercial(GetCommercialResponse(it))
            Log.d("SearchFragment", "Commercial - $it")
            if (App.getDataHolder().getCommercial() != null && view != null) {
                setBannersImages()
            }
        })
    }

    /**
     * Reads the link again from the data holder, using the index that setBannersImages chose, and
     * hands it to an ACTION_VIEW intent.
     */
    private fun navigateToLink(randomInt: Int) {
        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(App.getDataHolder().getCommercial().searchBanners[randomInt].link)))
    }

    /**
     * The error callback hides loading and shows the code in a toast. The success callback stores
     * the response, builds the city and month lists, restores earlier price choices, attaches the
     * seek bar and search-field listeners, and then hides loading.
     */
    private fun getSearchPackages(context: Context) {
        Repository.getSearchPackages( { code ->
            contentActivity?.run {
                showHideLoading(false)
                makeToast(getString(R.string.error_number, code))
            }
        }, { searchResponse ->
            searchRes = searchResponse

            citiesAdapter = cityRecycler?.let { recycler ->
                SearchCityAdapter(context, recycler) { chosen ->
                    hideKeyboard()
                    // Finds the destination id by matching the picked name against the
                    // filters.dest values; if two ids share a name, the first in map order is
                    // used.
                    val destId = searchResponse.filters?.dest?.filter { it.value == chosen}?.keys?.first()
                    val destVal = searchResponse.filters?.dest?.get(destId)
                    chosenDest = Pair(destId, destVal)
                    citySearch?.setText(chosenDest?.second)
                    // Keeps only packages whose dest equals the chosen id; packages with no price
                    // are skipped when the prices are collected below.
                    chosenPackages = searchResponse.packages?.filter { pack ->
                        pack?.dest == chosenDest?.first
                    }

                    val prices = mutableListOf<Int>()
                    chosenPackages?.forEach {
                        if (it != null) {
                            if (it.getPriceInt() != null) {
                                prices.add(it.getPriceInt()!!)
                            }
                        }
                    }
                    val monthsList = mutableSetOf<String>()
                    chosenPackages?.forEach {
                        if (it != null) {
                            it.month?.let { month ->
                                monthsList.add(month)
                            }
                        }
                    }

                    val finalMonthsList = mutableSetOf<String>()
                    // Month ids are sorted as numbers, so "10" comes after "2", and an id that is
                    // not a number sorts as 0. Each id is turned into its name from
                    // filters.months, and the set drops repeated names.
                    monthsList.sortedBy { it.toIntOrNull() ?: 0 }.forEach {monthId ->
                        searchResponse.filters?.months?.toList()?.forEach {
                            if (it.first == monthId) {
                                finalMonthsList.add(it.second)
                            }
                        }
                    }
                    // Replaces the month choices with the months of this city only.
                    monthsAdapter?.clear()
                    monthsAdapter?.addAll(finalMonthsList)

                    // Example: prices 300, 500 and 800 give a min of 300 and a max of 800.
                    minPrice?.value = prices.min()
                    maxPrice?.value = prices.max()
                    // Only an unset ceiling takes the new max; a ceiling the user already chose
                    // stays.
                    if (chosenPrice == 0) {
                        chosenPrice = maxPrice?.value
                    }
                    seekBar?.let {
                        // The bar spans max minus min, which is 500 in the example. Progress is
                        // set to the max, 800, which the bar clamps to 500, so the thumb sits at
                        // the right end. With a single price the span is 0, and the bar is
                        // disabled with its thumb hidden.
                        it.max = (maxPrice?.value ?: 0) - (minPrice?.value ?: 0)
                        it.progress = (maxPrice?.value ?: 0)
                        it.isEnabled = maxPrice?.value != minPrice?.value
                        it.thumb.alpha = if (it.isEnabled) 255 else 0
                    }
                    // The thumb now sits at the maximum, so there is no gap to restore later.
                    seekBarDifference = 0
                }
            }

            cityRecycler?.let { recycler ->
                recycler.adapter = citiesAdapter
                searchResponse.filters?.getDestList()?.let {
                    citiesAdapter?.setList(it)
                }

                // The divider is added only when the list has at least one city.
                if (cityRecycler?.adapter?.itemCount ?: 0 > 0) {
                    val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                    val drawable = ContextCompat.getDrawable(context, R.drawable.divider)
                    drawable?.let { decoration ->
                        itemDecoration.setDrawable(decoration)
                    }
                    recycler.addItemDecoration(itemDecoration)
                }
            }

            // If a city was chosen before, fill the months list for it
            if (chosenDest != null) {

                // Update months list
                val destPackages = searchResponse.packages?.filter { pack ->
                    pack?.dest == chosenDest?.first
                }

                // Builds the same month list as the city picker, but adds it to this view's
                // adapter, which starts empty, without clearing it first.
                val monthsList = mutableSetOf<String>()
                destPackages?.forEach {
                    if (it != null) {
                        it.month?.let { month ->
                            monthsList.add(month)
                        }
                    }
                }

                val finalMonthsList = mutableSetOf<String>()
                monthsList.sortedBy { it.toIntOrNull() ?: 0 }.forEach {monthId ->
                    searchResponse.filters?.months?.toList()?.forEach {
                        if (it.first == monthId) {
                            finalMonthsList.add(it.second)
                        }
                    }
                }
                monthsAdapter?.addAll(finalMonthsList)
            } else {
                // With no city chosen, all months from the filters are listed in numeric order.
                searchResponse.filters?.months?.let {monthsMap ->
                    setAdapterListBySortedMonths(monthsMap)
                }
            }

            monthsListView?.let { listView ->
                listView.adapter = monthsAdapter
                // More than 5 months fixes the list height at 180 dp, turned into pixels by
                // convertDpToPixel.
                if ((monthsAdapter?.count ?: 0) > 5) {
                    listView.layoutParams.height = 180.convertDpToPixel(context)
                }

                // Picking a month closes the list and shows the month. It then narrows the
                // packages to the chosen city (or all packages) in that month and resets the price
                // range the same way a city pick does.
                listView.onItemClickListener = AdapterView.OnItemClickListener{ _, _, position, _ ->
                    toggleMonthsListVisibility()

                    setMonthText(monthsAdapter?.getItem(position))

                    val destPackages: List<Package?>? =
                        if (chosenDest != null) {
                            searchResponse.packages?.filter { pack ->
                                pack?.dest == chosenDest?.first
                            }
                        } else {
                            searchResponse.packages
                        }

                    // If several ids share the picked name, keys.first() takes the first in map
                    // order, and packages under the other ids are not kept.
                    chosenMonths = searchResponse.filters?.months?.filter {
                        it.value == monthsAdapter?.getItem(position)
                    }
                    chosenPackages = destPackages?.filter { pack ->
                        pack?.month == chosenMonths?.keys?.first()
                    }

                    val prices = mutableListOf<Int>()
                    chosenPackages?.forEach {
                        if (it != null) {
                            if (it.getPriceInt() != null) {
                                prices.add(it.getPriceInt()!!)
                            }
                        }
                    }

                    minPrice?.value = prices.min()
                    maxPrice?.value = prices.max()

                    if (chosenPrice == 0) {
                        chosenPrice = maxPrice?.value
                    }

                    seekBar?.let {
                        it.max = (maxPrice?.value ?: 0) - (minPrice?.value ?: 0)
                        it.progress = (maxPrice?.value ?: 0)
                        it.isEnabled = maxPrice?.value != minPrice?.value
                        it.thumb.alpha = if (it.isEnabled) 255 else 0
                    }
                    seekBarDifference = 0
                }
            }

            // Reset package prices
            minimumPriceOfPackagesFromServer = searchResponse.packages?.minBy { it?.getPriceInt() ?: 0 }?.getPriceInt() ?: 0
            // If there were a city/month selected before, load old prices
            if (chosenMinPrice != null && (chosenMinPrice != 0)) {
                // Non-zero chosen values come from an earlier view of this fragment and take
                // precedence over the server range.
                minPrice?.value = chosenMinPrice
            } else {
                // Initialize from packages
                minPrice?.value = minimumPriceOfPackagesFromServer
            }

            if (maxPrice != null) {
                if ((chosenMaxPrice != null) && chosenMaxPrice != 0) {
                    maxPrice?.value = chosenMaxPrice
                } else {
                    // Without a chosen max, the ceiling starts at filters.price.
                    maxPrice?.value = searchResponse.filters?.price
                }
            }

            seekBar?.let {
                it.max = (maxPrice?.value ?: 0) - (minPrice?.value ?: 0)
                // Example: with min 300 and max 800, an earlier choice of 600 left
                // seekBarDifference at 200. Progress then becomes 800 - 200 - 300 = 300, which the
                // listener reads back as 600.
                if (chosenPrice != null && chosenPrice != 0) {
                    // This reapplies the gap between maxPrice and chosenPrice that the listener
                    // recorded earlier; progress is counted from the minimum price.
                    it.progress = (maxPrice?.value ?: 0) - seekBarDifference - (minPrice?.value ?: 0)
                    pricesBetween?.text = getString(R.string.price_between, chosenPrice)
                } else {
                    // Without a ceiling, progress is set to the max price and clamped to the bar's
                    // max, so the thumb sits at the right end.
                    it.progress = (maxPrice?.value ?: 0)
                }
                it.isEnabled = maxPrice?.value != minPrice?.value
                it.thumb.alpha = if (it.isEnabled) 255 else 0

                // Attached after the initial progress is set, so that first setting does not run
                // it. Later programmatic changes in the city and month handlers and in
                // onKeyboardVisibility do run it whenever the value actually changes.
                it.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        val maxVal = maxPrice?.value ?: 0
                        // Progress is counted from the minimum price
                        chosenPrice = maxVal - (maxVal - progress) + (minPrice?.value ?: 0)
                        // The formula comes down to progress + min: progress 300 with min 300
                        // gives 600, and with a max of 800 the stored gap is 200.
                        pricesBetween?.text = getString(R.string.price_between, chosenPrice)
                        seekBarDifference = maxVal - (chosenPrice ?: 0)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }

                })
            }

            // Filters the city list to names that contain the typed text, case-sensitively; an
            // empty field shows all cities again. Clearing the field in onKeyboardVisibility also
            // runs this.
            citySearch?.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    if (s != null && s.isNotEmpty()) {
                        val returnedCities = searchResponse.filters?.getDestList()?.filter {
                             it.contains(s.toString())
                        }
                        if (returnedCities != null)
                            citiesAdapter?.setList(returnedCities)
                    } else {
                        searchResponse.filters?.getDestList()?.let {
                            citiesAdapter?.setList(it)
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

            // Loading is hidden only after everything above is set up.
            contentActivity?.showHideLoading(false)
        })
    }

    /**
     * Sorts month ids as numbers and appends their names without clearing the adapter, so callers
     * clear it first when needed. Keys must be plain integers: toInt throws on anything else. A
     * key such as "01" is looked up again as "1", is not found, and its name is dropped.
     */
    internal fun setAdapterListBySortedMonths(monthsMap: HashMap<String, String>) {
        val monthNumbers = mutableListOf<Int>()
        monthsMap.forEach{
            monthNumbers.add(it.key.toInt())
        }
        monthNumbers.sort()
        val monthNames = mutableListOf<String>()
        monthNumbers.forEach {
            val monthName = monthsMap[it.toString()]
            if (monthName != null) {
                monthNames.add(monthName)
            }
        }
        monthsAdapter?.addAll(monthNames)
    }

    /**
     * The default argument is the placeholder, so a call without an argument resets the label; the
     * color rule matches onResume.
     */
    internal fun setMonthText(textToShow: String? = getString(R.string.choose_travel_date)) {
        monthText?.let {
            it.text = textToShow
            if (textToShow == getString(R.string.choose_travel_date)) {
                it.setTextColor(ContextCompat.getColor(it.context, android.R.color.darker_gray))
            } else {
                it.setTextColor(ContextCompat.getColor(it.context, android.R.color.black))
            }
        }
    }

    internal fun toggleMonthsListVisibility() {
        monthsListView?.let {
            it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    internal fun Int.convertDpToPixel(context: Context): Int {
        val r = context.resources
        // densityDpi / 160 as a fraction: at 480 dpi 180 becomes 540 px, at 240 dpi 270 px.
        val px = (this * r.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT).toInt()
        return px
    }

    /**
     * Acts only while the activity's current fragment is a SearchFragment. When the keyboard
     * appears, it clears the city, the chosen packages, the month label and the months, and it
     * sets the price range back to the full server range.
     */
    override fun onKeyboardVisibility(isVisible: Boolean, keyboardHeight: Int) {
        if (contentActivity?.currentFragment != null && contentActivity?.currentFragment is SearchFragment) {
            if (isVisible) {
                citySearch?.text?.clear()
                chosenDest = null
                chosenPackages = emptyList()
                setMonthText()

                monthsAdapter?.clear()
                if (!searchRes?.filters?.months.isNullOrEmpty() && searchRes != null && searchRes?.filters != null && searchRes?.filters?.months != null) {
                    searchRes?.filters?.months?.let {
                        setAdapterListBySortedMonths(
                            it
                        )
                    }
                }

                // The ceiling equals the server max, which the search button treats as no price
                // filter.
                chosenPrice = searchRes?.filters?.price ?: 0
                chosenMaxPrice = searchRes?.filters?.price ?: 0
                // The same minimum as minimumPriceOfPackagesFromServer, stored so a rebuilt view
                // restores the full range.
                chosenMinPrice = searchRes?.packages?.minBy { it?.getPriceInt() ?: 0 }?.getPriceInt()
                maxPrice?.value = searchRes?.filters?.price
                minPrice?.value = minimumPriceOfPackagesFromServer
                seekBarDifference = 0

                seekBar?.let {
                    it.max = (maxPrice?.value ?: 0) - (minPrice?.value ?: 0)
                    it.progress = (maxPrice?.value ?: 0)
                    it.isEnabled = maxPrice?.value != minPrice?.value
                    it.thumb.alpha = if (it.isEnabled) 255 else 0
                }
            }
            view?.let {
                // The city list is shown exactly while the keyboard is visible.
                cityRecycler?.visibility = if (!isVisible) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Takes both the input method service and the window token from the current view;
     * onDestroyView calls this before the view goes.
     */
    internal fun hideKeyboard() {
        // Hide keyboard
        (view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            view?.windowToken,
            0
        )
    }
}
