/*
 * Shows one fragment chosen by the "arg_page" extra and closes itself when an article position
 * event arrives. onCreate inflates MainUi and adds SearchFragment2, SearchFragment or
 * LibraryMenuFragment, each with screen_target_link set to true. It then subscribes to the shared
 * EventBus. The subscription is held in a CompositeDisposable that onDestroy clears.
 */
package com.linecorp.livedoornews.app.main

import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import android.os.Bundle
import app.event.ArticlePositionEvent
import app.event.EventBus
import app.library.LibraryMenuFragment
import com.linecorp.livedoornews.app.base.LDNActivity
import com.linecorp.livedoornews.app.search.SearchFragment
import com.linecorp.livedoornews.app.search.SearchFragment2
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.setContentView

class SubActivity : LDNActivity() {
    /**
     * Created in onSetupEventBus and cleared in onDestroy, so events stop reaching this activity
     * once it is destroyed.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Assigned in every branch before the fragment is added, because its mainLayout id is the
     * container the transaction targets.
     */
    private lateinit var container: MainUi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or extra becomes "", which falls to else; both "search" and any unknown
        // value show SearchFragment2.
        when (intent.extras?.getString("arg_page") ?: "") {
            "search" ->{
                container = MainUi()
                container.setContentView(this)
                val mFragment = SearchFragment2().apply {
                    val bundle = Bundle().apply {
                        putBoolean("screen_target_link", true)
                    }
                    arguments = bundle
                }

                // The fragment is added into the MainUi mainLayout view set as content just above.
                supportFragmentManager.beginTransaction().add(container.mainLayout.id, mFragment).commit()
            }
            "follow" ->{
                container = MainUi()
                container.setContentView(this)
                val mFragment = SearchFragment().apply {
                    val bundle = Bundle().apply {
                        putBoolean("screen_target_link", true)
                    }
                    arguments = bundle
                }

                supportFragmentManager.beginTransaction().add(container.mainLayout.id, mFragment).commit()
            }
            "library" ->{
                container = MainUi()
                container.setContentView(this)
                val mFragment = LibraryMenuFragment().apply {
                    val bundle = Bundle().apply {
                        putBoolean("screen_target_link", true)
                    }
                    arguments = bundle
                }

                supportFragmentManager.beginTransaction().add(container.mainLayout.id, mFragment).commit()
            }
            else ->{
                container = MainUi()
                container.setContentView(this)
                val mFragment = SearchFragment2().apply {
                    val bundle = Bundle().apply {
                        putBoolean("screen_target_link", true)
                    }
                    arguments = bundle
                }

                supportFragmentManager.beginTransaction().add(container.mainLayout.id, mFragment).commit()
            }
        }

        //RxEventBus構築
        onSetupEventBus()
    }

    private fun onSetupEventBus() {
        // Clearing first drops any earlier subscription, and the container is created only when it
        // is null, so repeated calls leave a single live subscription.
        disposables?.clear()
        disposables ?: run {
            disposables = CompositeDisposable()
        }
        disposables?.run {
            // serialize makes events sent from several threads arrive one at a time, and observeOn
            // moves handling to the main thread, where finish is called.
            add(
                    EventBus.ofType(ArticlePositionEvent::class.java)
                            .serialize()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { logEventError(it) }
                            .subscribe { finishOnArticleEvent(this@SubActivity, it) }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.clear()
    }

    private fun logEventError(throwable: Throwable) {
        Timber.d("rx event bus error : %s", throwable.message)
    }

    private fun finishOnArticleEvent(activity: SubActivity, it: ArticlePositionEvent) {
        // Events with any other position are ignored; only ARTICLE closes this screen.
        if (it.position == ArticlePositionEvent.Position.ARTICLE) {
            activity.finish()
        }
    }
}
