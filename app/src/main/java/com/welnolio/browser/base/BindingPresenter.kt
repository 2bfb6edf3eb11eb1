package com.welnolio.browser.base

import androidx.databinding.ViewDataBinding

/**
 * A presenter of a data-bound screen: it holds the screen's binding.
 */
abstract class BindingPresenter(val binding: ViewDataBinding) : BasePresenter()
