/*
 * Two independent checks: the company screen inflates activity_company as the first child of its
 * content view, and the AdMob mediation adapter info reports its network name, its adapter version
 * and the linked Mobile Ads SDK version.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.yandex.mobile.ads.mediation.base.AdMobAdapterInfoFactory;
import com.yandex.mobile.ads.mediation.base.MediatedAdapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    @Test
    public void showsItsLayout() {
        CompanyActivity activity = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // getSourceLayoutResId reports the layout resource the view was inflated from, so the
        // layout id is compared rather than the view tree.
        assertEquals(R.layout.activity_company, content.getChildAt(0).getSourceLayoutResId());
    }

    @Test
    public void admobAdapterInfo() {
        MediatedAdapterInfo info = AdMobAdapterInfoFactory.getAdapterInfo();
        assertEquals("1.14.0", info.getAdapterVersion());
        assertEquals("admob", info.getNetworkName());
        // Comparing with MobileAds.VERSION ties the expected SDK version to the library on the
        // classpath instead of to a literal.
        assertEquals(MobileAds.VERSION, info.getNetworkSdkVersion());
    }
}
