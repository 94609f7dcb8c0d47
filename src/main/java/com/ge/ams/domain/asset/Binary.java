/*
 * JPA entity in table asset_binary that stores one long string value as a LOB, tied one-to-one to
 * its AssetFragment through the asset_fragment_id column.
 */
package com.ge.ams.domain.asset;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A long attribute value (more than 255 characters) of an asset.
 */
@Entity
@Table(name = "asset_binary")
public class Binary {

    @Id
    @GeneratedValue
    private Long id;

    @Lob
    @Column(name = "binary_value")
    private String value;

    /**
     * This side owns the link: the foreign key column is in asset_binary.
     */
    @OneToOne
    @JoinColumn(name = "asset_fragment_id")
    private AssetFragment assetFragment;

    public Binary() {
    }

    public Binary(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public Binary setAssetFragment(AssetFragment assetFragment) {
        this.assetFragment = assetFragment;
        return this;
    }
}
