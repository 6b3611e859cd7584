package com.bigkoo.convenientbanner;

/** Stand-in for the ConvenientBanner 1.x library (not served): makes the holder of one banner page. */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
