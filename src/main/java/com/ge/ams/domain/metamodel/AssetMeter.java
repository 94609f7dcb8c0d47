/*
 * Persists one meter of an asset: each row ties an Asset, under a meter key, to a Meter, together
 * with a source tag id, a data source and a manual flag. Setters return this so that they can be
 * chained. The Meter link is stored only as its external id; getMeterIdentifier rebuilds a Meter
 * Identifier from it, and setMeterIdentifier rejects identifiers of any other class.
 * updateMessageDigest feeds the descriptive fields into a caller's digest, so a change to any of
 * them changes the digest.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;

import java.security.MessageDigest;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A meter of an asset: links the asset, under a meter key, to a {@link Meter} and to the time-series tag holding its data.
 */
@Entity
@Table(name = "asset_meter")
@NamedQueries({
    // Returns each meter key once, in key order, across the tenant's assets; the tenant is reached
    // through the asset, so a row with no asset is never listed.
    @NamedQuery(name = "AssetMeter.getAllMeterKeys", query = "select distinct am.meterKey from AssetMeter am where am.asset.tenantId=:tenantId order by am.meterKey") })
public class AssetMeter {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    @JoinColumn(name = "asset_id")
    private Asset asset;

    @Column(name = "meter_key")
    private String meterKey;

    /** The external id of the {@link Meter} (the last segment of its uri). */
    @Column(name = "meter_external_id")
    private String meterExternalId;

    @Column(name = "source_tag_id")
    private String sourceTagId;

    @Column(name = "data_source")
    private String dataSource;

    @Column(name = "is_manual")
    private Boolean manual;

    public AssetMeter() {
    }

    public AssetMeter setAsset(Asset asset) {
        this.asset = asset;
        return this;
    }

    public String getMeterKey() {
        return meterKey;
    }

    public AssetMeter setMeterKey(String meterKey) {
        this.meterKey = meterKey;
        return this;
    }

    public Identifier getMeterIdentifier() {
        // With no external id stored, this returns null instead of an Identifier.
        return (meterExternalId == null) ? null : Identifier.from(Meter.class, meterExternalId);
    }

    public AssetMeter setMeterIdentifier(Identifier meterIdentifier) {
        // Fails through Checks when the identifier belongs to another class; a null identifier
        // throws before the check is reached.
        Checks.check(meterIdentifier.getAssociatedClass() == Meter.class, Message.INVALID_ARGUMENT, "meterUri", meterIdentifier.getUri());
        this.meterExternalId = meterIdentifier.getExternalId();
        return this;
    }

    public String getMeterExternalId() {
        return meterExternalId;
    }

    public String getSourceTagId() {
        return sourceTagId;
    }

    public AssetMeter setSourceTagId(String sourceTagId) {
        this.sourceTagId = sourceTagId;
        return this;
    }

    public String getDataSource() {
        return dataSource;
    }

    public AssetMeter setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public Boolean isManual() {
        return manual;
    }

    public AssetMeter setIsManual(Boolean manual) {
        this.manual = manual;
        return this;
    }

    public void updateMessageDigest(MessageDigest messageDigest) {
        // The digest covers meterKey, meterExternalId, sourceTagId, dataSource and manual, in that
        // order, and leaves out id and asset; reordering these fields changes every digest.
        for (Object each : new Object[] { meterKey, meterExternalId, sourceTagId, dataSource, manual }) {
            // Null fields are hashed as the text "null" by String.valueOf, so a null field and the
            // string "null" give the same bytes.
            messageDigest.update(String.valueOf(each).getBytes());
        }
    }
}
