/*
 * Shows a list of commodity materials. Tapping a material's forward button opens a share dialog
 * for it, and the adapter is set to show commodity details once the base view is built. The
 * companion builds each instance by packing the type, wid, unid, userId and two flags into the
 * fragment's argument bundle. A default-filling variant supplies omitted parameters, chosen by a
 * bit mask.
 */
package com.rensatro.tklive.fragment;

import android.os.Bundle;
import android.view.View;

import com.rensatro.tklive.dialog.ShareMaterialDialog;
import com.rensatro.tklive.model.CommodityMaterial;
import com.rensatro.tklive.model.UserMaterial;

public final class CommodityMaterialsTypeAFragment extends AbsCommodityMaterialsFragment {

	public static final CommodityMaterialsTypeAFragment.Companion companion=new CommodityMaterialsTypeAFragment.Companion();

	@Override
	protected void onItemButtonClick(CommodityMaterial item, View view) {
		// Only the forward button is handled; clicks on any other button id do nothing here.
		if (view.getId() == com.sdyjjj.yjys.R.id.btnForward) {
			ShareMaterialDialog itemShareMaterialDialog = ShareMaterialDialog.Companion.newInstance(this.getWid(), this.getUnid());
			itemShareMaterialDialog.setMaterial(item);
			// The dialog is shown through the child fragment manager, tagged with its class name.
			itemShareMaterialDialog.show(this.getChildFragmentManager(), itemShareMaterialDialog.getClass().getName());
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.getMaterialAdapter().setShowCommodity(true);
	}

	public static final class Companion {

		private Companion() {
		}

		/**
		 * Mask bits 8, 16 and 32 replace userId, editable and isUserHome with "", false and false.
		 * For example, mask 24 resets userId and editable but keeps the passed isUserHome.
		 */
		public static CommodityMaterialsTypeAFragment newInstance$default(CommodityMaterialsTypeAFragment.Companion companion, UserMaterial.Label type, String wid, String unid, String userId, boolean editable, boolean isUserHome, int mask, Object marker) {
			if ((mask & 8) != 0) {
				userId = "";
			}

			if ((mask & 16) != 0) {
				editable = false;
			}

			if ((mask & 32) != 0) {
				isUserHome = false;
			}

			return companion.newInstance(type, wid, unid, userId, editable, isUserHome);
		}

		public final CommodityMaterialsTypeAFragment newInstance(UserMaterial.Label type, String wid, String unid, String userId, boolean editable, boolean isUserHome) {
			CommodityMaterialsTypeAFragment fragment = new CommodityMaterialsTypeAFragment();
			Bundle args = new Bundle();
			// putParcelable requires UserMaterial.Label to be Parcelable.
			args.putParcelable("type", type);
			args.putString("wid", wid);
			args.putString("unid", unid);
			args.putString("userId", userId);
			args.putBoolean("editable", editable);
			args.putBoolean("isUserHome", isUserHome);
			fragment.setArguments(args);
			return fragment;
		}
	}
}
