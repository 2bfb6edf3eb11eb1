/*
 * Shows the cache settings screen and writes each change straight back through CacheSettingUtil.
 * After the layout is inflated and its widgets bound, initView reads three stored flags into
 * switches and builds up to four storage choices from the paths CacheSettingUtil lists. It then
 * attaches listeners that save each toggle or path choice as it changes. The back button hands
 * control to whatever SettingClickOnBack the host registered.
 */
package com.quamevan.player.me;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.SwitchButton;

import java.util.List;

public class SettingsSoSoFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";
    private View mView = null;
    private String cachePath = null;
    /**
     * Static, so every instance shares it; initView replaces it with a new CacheSettingUtil each
     * time it runs, and the path listener uses whichever one was set last.
     */
    private static CacheSettingUtil mCacheSettingUtil;
    private boolean isAllowNonWifiDown = false;
    private boolean isAutomaticDown = true;
    private boolean isNotPromptAnymore = false;

    /**
     * Four storage slots, filled in list order by initView; each slot keeps its disk path as its
     * view tag.
     */
    public RadioButton radiobt_mobile, radiobt_sd, radiobt_3, radiobt_4;
    public SwitchButton sb_custom_allow_download_nowifi;
    public SwitchButton sb_custom_automatic_download;
    public SwitchButton sb_custom_not_prompt_anymore;
    public RadioGroup radio_group;
    private  ImageButton imgbt_back_setting;
    private SettingClickOnBack mSettingClickOnBack;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings_soso, container, false);
        // initView reads the widget fields right away, so it runs after bindViews.
        ViewUtils.bindViews(mView, this);
        initView();
        return mView;
    }

    public void initView() {
        // The three switches get their stored values before any listener is attached, so this
        // initial setup saves nothing back.
        isAllowNonWifiDown = CacheSettingUtil.getAllowNonWifiInSP(getActivity());
        sb_custom_allow_download_nowifi.setCheckedForFirst(isAllowNonWifiDown);

        isAutomaticDown = CacheSettingUtil.getIsAutomaticDown(getActivity());
        sb_custom_automatic_download.setCheckedForFirst(isAutomaticDown);

        isNotPromptAnymore = CacheSettingUtil.getIsNotPromptAnymore(getActivity());
        sb_custom_not_prompt_anymore .setCheckedForFirst(isNotPromptAnymore);

        mCacheSettingUtil = new CacheSettingUtil(getActivity());
        CacheSettingUtil.SettingPath path = CacheSettingUtil.getStoragePathInSP2(getContext());
        String strFullPath = path.mFullPath;

        List<String> arPath = mCacheSettingUtil.list_sd_path;
        RadioButton[] Btns = { radiobt_mobile, radiobt_sd, radiobt_3, radiobt_4};
        // All slots start hidden, so a slot with no path behind it stays hidden.
        for(int j = 0; j < Btns.length; j++) {
            Btns[j].setVisibility(View.GONE);
        }

        for(int i = 0; i < arPath.size(); i++) {
            // Paths past the fourth are skipped, since there are only four slots.
            if( i < Btns.length) {

                String strPath = arPath.get(i);
                // The slot is built around the disk form of the path: free and total size are
                // measured on it, and it is stored as the tag.
                strPath= CacheSettingUtil.convertFull2DiskPath(strPath);
                long nFreeSize = CacheSettingUtil.getAvailableMemoryInfo2(getContext(), strPath);
                long nTotalSize = CacheSettingUtil.getTotalMemoryInfo2(getContext(), strPath);

                String strTextFormat = getContext().getResources().getString(R.string.storage_info);
                // The label uses a 1-based slot number, so the first path shows as 1, together
                // with its formatted free and total size.
                String strFormatInfo = String.format(strTextFormat, i + 1, CacheSettingUtil.getFormatSize(nFreeSize),
                        CacheSettingUtil.getFormatSize(nTotalSize));
                Btns[i].setText(strFormatInfo);
                Btns[i].setVisibility(View.VISIBLE);
                Btns[i].setTag(strPath);

                // A slot is checked when the saved full path begins with its disk path, that is,
                // when indexOf returns 0. Because the group listener is attached only further
                // down, these setChecked calls do not save anything.
                if(strFullPath.indexOf(strPath) == 0) {
                    Btns[i].setChecked(true);
                }else {
                    Btns[i].setChecked(false);
                }
            }
        }

        // 选择缓存路径
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each of the four slots stores its own disk path.
                if (checkedId == radiobt_mobile.getId())
                {
                    String strPath = (String)radiobt_mobile.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(), strFullPath, strPath);
                }else if (checkedId == radiobt_sd.getId()){
                    String strPath = (String)radiobt_sd.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(), strFullPath, strPath);
                }else if (checkedId == radiobt_3.getId()){
                    String strPath = (String)radiobt_3.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(), strFullPath, strPath);
                }else if (checkedId == radiobt_4.getId()){
                    String strPath = (String)radiobt_4.getTag();
                    String strFullPath = CacheSettingUtil.convertDisk2FullPath(strPath);
                    mCacheSettingUtil.setPathForCache(getContext(), strFullPath, strPath);
                }
            }
        });

        // 是否允许手机数据网络下载
        sb_custom_allow_download_nowifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
            {
                CacheSettingUtil.setAllowNonWifiInSP(getContext(), isChecked);
            }
        });

        // 边看边下
        sb_custom_automatic_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
            {
                CacheSettingUtil.setIsAutomaticDown(getActivity(), isChecked);
            }
        });

        //  以后不再提示
        sb_custom_not_prompt_anymore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
            {
                CacheSettingUtil.setIsNotPromptAnymore(getActivity(), isChecked);
            }
        });

        imgbt_back_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fails on null unless setSettingClickOnBack was called before the first
                // click.
                mSettingClickOnBack.doBack();
            }
        });
    }
    public void setSettingClickOnBack(SettingClickOnBack mSettingClickOnBack){
        this.mSettingClickOnBack = mSettingClickOnBack;
    }
    public interface SettingClickOnBack{
        void doBack();
    }
}
