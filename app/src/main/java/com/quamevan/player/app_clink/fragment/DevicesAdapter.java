/*
 * Binds the devices held by a DeviceDataProvider to a ListView, one text row per device showing
 * its friendly name. getView reuses recycled rows through a ViewDeviceItemHolder stored in the
 * row's tag, and each bind colours the name by matching the device UDN against the UDN given to
 * the constructor.
 */
package com.quamevan.player.app_clink.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.player.app_clink.R;

import org.cybergarage.upnp.Device;

public class DevicesAdapter extends BaseAdapter {

    private Context mContext = null;
    private DeviceDataProvider mDatas = null;
    /**
     * UDN of the device to highlight; it is fixed when the adapter is built, so a device chosen
     * later is highlighted only by a newly built adapter.
     */
    private String mSelectedDev = null;

    public DevicesAdapter(Context context, DeviceDataProvider datas, String strDevUDN) {
        mContext = context;
        mDatas = datas;
        mSelectedDev = strDevUDN;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // Count and items are read from the provider on every call, so whoever changes the
        // provider must call notifyDataSetChanged for the list to follow.
        return mDatas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device, null);

            ViewDeviceItemHolder holder = new ViewDeviceItemHolder(
                    convertView, position, mDatas.getData(position));

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so only the data is rebound.
            ViewDeviceItemHolder holder = (ViewDeviceItemHolder) convertView.getTag();
            holder.init(convertView, position, mDatas.getData(position));
        }

        return convertView;
    }

    public class ViewDeviceItemHolder {
        private TextView mDevName = null;
        private Device mDev = null;
        private int mPos = -1;

        public ViewDeviceItemHolder(View view, int pos, Object data) {
            mDevName = (TextView) view.findViewById(R.id.txt_device);
            mDev = (Device) data;
            mPos = pos;

            init(view, pos, data);
        }

        public void init(View view, int pos, Object data) {
            mDev = (Device) data;

            // With null data nothing is set, so a recycled row keeps the text and colour it showed
            // before.
            if (null != mDev) {
                mDevName.setText(mDev.getFriendlyName());

                boolean bIsSelected = isSelectedDev(mDev);
                int i = bIsSelected ?  R.color.light_green_blue :R.color.colorBlack;
                mDevName.setTextColor(DevicesAdapter.this.getContext().getResources().getColor(i));
            }

        }

    }

    public boolean isSelectedDev(Device dev) {
        boolean bRet = false;
        // A null UDN or a null device gives false; otherwise the match ignores letter case.
        if (null != mSelectedDev && null != dev) {
            if (mSelectedDev.equalsIgnoreCase(dev.getUDN())) {
                bRet = true;
            }
        }
        return bRet;
    }

}
