package fr.belsaria.avfpulse.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference bound to the view model that calls saveRecordedEdit.
 */
private class SaveRecordedEditRef(viewModel:PulseViewModel):FunctionReferenceImpl(0,viewModel,PulseViewModel::class.java,"saveRecordedEdit","saveRecordedEdit()V",0),Function0<Any?>{
    override fun invoke(){(receiver as PulseViewModel).saveRecordedEdit()}
}
