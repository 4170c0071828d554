// Stand-in for sectionedrecyclerviewadapter (not served): which views a Section provides itself.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {
    final boolean itemViewWillBeProvided;
    final boolean headerViewWillBeProvided;
    final boolean footerViewWillBeProvided;

    private SectionParameters(Builder builder) {
        itemViewWillBeProvided = builder.item;
        headerViewWillBeProvided = builder.header;
        footerViewWillBeProvided = builder.footer;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The library's builder also takes layout resource ids; here views come only from the
     * Section's get...View methods.
     */
    public static final class Builder {
        private boolean item, header, footer;

        public Builder itemViewWillBeProvided() {
            item = true;
            return this;
        }

        public Builder headerViewWillBeProvided() {
            header = true;
            return this;
        }

        public Builder footerViewWillBeProvided() {
            footer = true;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
