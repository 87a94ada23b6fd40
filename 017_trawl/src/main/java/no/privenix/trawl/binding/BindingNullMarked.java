package no.privenix.trawl.binding;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface BindingNullMarked {}
