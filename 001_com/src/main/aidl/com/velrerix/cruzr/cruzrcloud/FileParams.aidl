package com.velrerix.cruzr.cruzrcloud;

parcelable FileParams;
