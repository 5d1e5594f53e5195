/*
 * Shows the cart's delivery-options panel: onCreateView inflates its layout without attaching it
 * to the container, and onViewCreated calls CartActivity.refreshCartTotal and then builds a
 * DeliveryOptionsController from the activity, the context, the inflated view and this fragment.
 * Other code reaches the controller only through getDeliveryOptionsController.
 */
package com.qualaro.robin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.delivery.DeliveryOptionsController;

import com.qualaro.robin.activity.CartActivity;

import online.himalayarudraksh.R;

/**
 * The cart's delivery options as a fragment. The controller finds the panel's views through the
 * activity, so it is created once the view sits in the activity.
 */
public class CartFragmentNew extends Fragment {
    /**
     * Null until onViewCreated has run, and replaced by a new controller each time the fragment's
     * view is created again.
     */
    private DeliveryOptionsController deliveryOptionsController;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_delivery_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CartActivity.refreshCartTotal(requireContext());
        deliveryOptionsController = new DeliveryOptionsController(requireActivity(), requireContext(), view, this);
    }

    public DeliveryOptionsController getDeliveryOptionsController() {
        return deliveryOptionsController;
    }
}
