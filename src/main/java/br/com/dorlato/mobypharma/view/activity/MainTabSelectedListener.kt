/*
 * Reacts to tab taps in MainActivity by turning the activity's view pager to the chosen page,
 * retitling the activity from the pager adapter and swapping which floating buttons show for that
 * page. The first visit to each tab sets that tab's enter value, and every selection then
 * publishes the new position. All state lives on the activity, and this listener only holds a
 * reference to it.
 */
package br.com.dorlato.mobypharma.view.activity

import android.os.Handler
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import br.com.dorlato.mobypharma.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class MainTabSelectedListener(private val activity: MainActivity): TabLayout.OnTabSelectedListener {

    /**
     * Reselect and unselect events are ignored, so tapping the current tab again changes nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) { }

    override fun onTabUnselected(tab: TabLayout.Tab?) { }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // viewPager must be set before any tab is selected, since !! throws on null, and its
        // adapter must be a MainActivity.ViewPagerAdapter for the cast below.
        activity.viewPager!!.let {
            activity.title = (it.adapter as MainActivity.ViewPagerAdapter).getTitle(tab.position)
            it.currentItem = tab.position
            // Title, page and icons are updated first, so they follow the tapped tab whichever
            // branch runs next.
            activity.updateTabIcons(tab.position)
            // tab positions: 0 home, 1 alarm, 2 news, 3 loyalty or contact
            when(tab.position) {
                0 -> {
                    activity.findViewById<FloatingActionButton>(R.id.fabAlarm).hide()
                    activity.showFabAdd()
                    // The four add-order option rows come back only when isRotate is true;
                    // otherwise only the main add button reappears.
                    if(activity.isRotate) {
                        // One shared animation slides each row up from 40 pixels below into place
                        // over 200 ms, and fillAfter keeps the end state.
                        val anim: Animation = TranslateAnimation(0f, 0f, 40f, 0f).apply {
                            duration = 200
                            fillAfter = true
                        }
                        activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderText).apply {
                            visibility = LinearLayout.VISIBLE
                            setAnimation(anim)
                        }
                        activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderGallery).apply {
                            visibility = LinearLayout.VISIBLE
                            setAnimation(anim)
                        }
                        activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderBarcode).apply {
                            visibility = LinearLayout.VISIBLE
                            setAnimation(anim)
                        }
                        activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderCamera).apply {
                            visibility = LinearLayout.VISIBLE
                            setAnimation(anim)
                        }
                        // The delay matches the 200 ms duration, so the animations are detached
                        // from the rows once the slide has played out.
                        Handler().postDelayed({
                            activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderText).setAnimation(null)
                            activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderGallery).setAnimation(null)
                            activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderBarcode).setAnimation(null)
                            activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderCamera).setAnimation(null)
                        },200)
                    }
                }
                1 -> {
                    activity.findViewById<FloatingActionButton>(R.id.fabAdd).hide()
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderText).visibility = LinearLayout.GONE
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderGallery).visibility = LinearLayout.GONE
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderBarcode).visibility = LinearLayout.GONE
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderCamera).visibility = LinearLayout.GONE
                    activity.findViewById<FloatingActionButton>(R.id.fabAlarm).show()
                    // The value is set only while it is still null, so only the first visit to
                    // this tab turns it to true and later visits leave it alone.
                    if(activity.tabAlarmEnterObserver.value == null) {
                        activity.tabAlarmEnterObserver.value = true
                    }
                }
                else -> {
                    activity.findViewById<FloatingActionButton>(R.id.fabAlarm).hide()
                    activity.findViewById<FloatingActionButton>(R.id.fabAdd).hide()
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderText).visibility = LinearLayout.GONE
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderGallery).visibility = LinearLayout.GONE
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderBarcode).visibility = LinearLayout.GONE
                    activity.findViewById<LinearLayout>(R.id.layoutFabAddOrderCamera).visibility = LinearLayout.GONE
                    when(tab.position) {
                        2 -> {
                            if(activity.tabNewsEnterObserver.value == null) {
                                activity.tabNewsEnterObserver.value = true
                            }
                        }
                        3 -> {
                            // Position 3 serves the loyalty or the contact page depending on
                            // userPrefs.loyalty, and the matching enter value is likewise set only
                            // once.
                            if(activity.userPrefs.loyalty) {
                                if(activity.tabLoyaltyEnterObserver.value == null) {
                                    activity.tabLoyaltyEnterObserver.value = true
                                }
                            } else {
                                if(activity.tabContactEnterObserver.value == null) {
                                    activity.tabContactEnterObserver.value = true
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is published last, outside the let, so position observers see it only after the
        // page and buttons have switched.
        activity.tabPositionObserver.value = tab.position
    }

}
