package pt.wm.timetoquiz.managers.network

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

/**
 * One online/offline signal for the whole app: receivers push connectivity results into
 * onlineObserver and subscribers of onlineSignal get every result pushed after they subscribe.
 */
object NetworkManager {

    /**
     * Serialized so pushes from several threads reach subscribers one at a time. A PublishSubject
     * keeps no last value, so a subscriber sees nothing until the next push.
     */
    private val onlineSubject: Subject<Boolean> = PublishSubject.create<Boolean>().toSerialized()

    fun onlineObserver(): Observer<Boolean> {
        return onlineSubject
    }

    fun onlineSignal(): Observable<Boolean> {
        return onlineSubject
    }
}
