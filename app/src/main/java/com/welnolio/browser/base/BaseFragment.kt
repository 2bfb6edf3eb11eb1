/*
 * Shared fragment base built on data binding: a subclass inflates its layout through
 * inflateContentLayout, which stores the binding that onCreateView then returns, so it must run
 * before onCreateView for a view to appear. Each instance gets a unique name from a process-wide
 * counter, used as its back stack entry name so it can later pop itself. Disposables added to
 * autoDisposeList are disposed when the view is destroyed, and link posting is delegated to
 * BaseActivity's static helpers.
 */
package com.welnolio.browser.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.link.model.SnifferLink
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseFragment : com.quamevan.player.BaseFragment() {

    companion object{
        /**
         * Shared across every subclass, so suffixes count all fragments: if the first two created
         * are of classes A and B, they are named A_1 and B_2.
         */
        val id: AtomicInteger = AtomicInteger(0)
    }

    open var binding: ViewDataBinding? = null
    var layoutId: Int? = null

    val autoDisposeList: MutableList<Disposable> = mutableListOf()
    val name = javaClass.simpleName + "_" + Companion.id.incrementAndGet()
    var isPaused = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Iterating a copy stops a dispose callback that changes the list from causing
        // ConcurrentModificationException.
        autoDisposeList.toList().forEach {
            it.dispose()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.executePendingBindings()
    }

    fun addWithBackStack(fm:FragmentManager, @IdRes containerViewId:Int){
        if(lifecycle.currentState != Lifecycle.State.DESTROYED)
            // The back stack entry uses name, which closeAndPop and closeAndPopImmediate pass with
            // POP_BACK_STACK_INCLUSIVE to pop this entry and every entry above it.
            fm.beginTransaction().add(containerViewId,this).addToBackStack(name).commit()
    }

    fun postLink(snifferLink: SnifferLink, site: String){
        BaseActivity.postSnifferLink(snifferLink,site)
    }
    fun postLink(title: String, url: String,site: String){
        BaseActivity.postLink(title,url,site)
    }

    fun closeAndPop(){
        ((activity as? AppCompatActivity))?.run {
            supportFragmentManager?.popBackStack(name,FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
    fun closeAndPopImmediate(){
        ((activity as? AppCompatActivity))?.run {
            supportFragmentManager?.popBackStackImmediate(name,FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
    fun closeSelfWithutPop(){
        ((activity as? AppCompatActivity))?.run {
            supportFragmentManager?.run {
                beginTransaction()?.run {
                    // Removes the fragment without popping its back stack entry;
                    // commitAllowingStateLoss lets this run even after the activity has saved its
                    // state.
                    remove(this@BaseFragment)?.commitAllowingStateLoss()
                }
            }
        }
    }
    open fun onBackPressed(act: AppCompatActivity) : Boolean{
        return false
    }

    @CallSuper
    open fun inflateContentLayout(layoutId: Int, inflater: LayoutInflater, container: ViewGroup?): View? {
        this.layoutId = layoutId
        binding = DataBindingUtil.inflate<ViewDataBinding>(inflater,layoutId,container,false)
        // Setting the fragment as lifecycle owner lets LiveData bound in the layout update the
        // views.
        binding?.lifecycleOwner = this
        return binding?.root
    }

    fun name() = name

    private inline fun <reified T : ViewModel> getLiveData(): T? =
            ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[T::class.java]
    private inline fun <reified T : ViewModel> getLiveData(key: String): T? =
            ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[key,T::class.java]
    /**
     * NewInstanceFactory builds view models through their no-argument constructor, scoped to this
     * fragment.
     */
    fun geViewModelProvider(): ViewModelProvider =
            ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())

}
