package com.quamevan.player.search;

/**
 * The search bar of SearchByKeywordsActivity. It is SearchBarInputFragment itself (same layout,
 * autocomplete adapter, illegal-word check and OnButtonClickListener); the name is the one the
 * activity uses.
 */
public class SearchBarInputSoSoFragment extends SearchBarInputFragment {
}
