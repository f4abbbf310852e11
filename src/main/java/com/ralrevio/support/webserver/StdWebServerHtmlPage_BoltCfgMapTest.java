/*
 * Serves a test page for the map tile packs of the ELEMNT chosen in the page's selector, and sends
 * tile pack commands to it. Each request looks up that ELEMNT's StdBoltCfgProcessor again. Without
 * a processor, the page shows only the selector and the Ajax actions reply "No processor" or do
 * nothing. The page shows a map pack summary and tile pack tables. Which tables appear depends on
 * mTilePack, which the "show" action sets and later page loads read, so the chosen view carries
 * over between requests on this page object. Download and delete forward the tile pack id to the
 * processor, and the refresh button asks it to start a map tile pack sync.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTilePackStatus;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfg;
import com.ralrevio.support.elemnt.maps.IStdElemntMapPack;
import com.ralrevio.support.elemnt.maps.IStdElemntMapTilePack;
import com.ralrevio.support.elemnt.maps.StdElemntMapUtils;
import com.ralrevio.support.stdprocessors.StdBoltCfgProcessor;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Collections;
import java.util.Set;

/**
 * Test page for browsing the ELEMNT map tile packs and sending show, install, upgrade and delete actions.
 */
public class StdWebServerHtmlPage_BoltCfgMapTest extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_BoltCfgMapTest";

    /**
     * Set only by the "show" action. When null, the page shows the root and active tables;
     * otherwise it shows this pack and its children.
     */
    private IStdElemntMapTilePack mTilePack = null;

    public StdWebServerHtmlPage_BoltCfgMapTest() {
        super("BoltCfgMap", "BoltCfgMap");
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        switch (actionId) {
            case "ajaxSyncPacks":
                return ajaxSyncPacks();

            case "ajaxActionTilePack":
                return ajaxActionTilePack(session);

            default:
                addElemntSelector();
                addNewLine();

                // With no processor for the selected ELEMNT, the page ends after the selector.
                final StdBoltCfgProcessor boltCfgProcessor = getProcessor();
                if (boltCfgProcessor == null) {
                    return getHtmlResponse();
                }

                // The Home button sends "show" with an empty tilePackId. "show" stores whatever
                // the lookup returns, null included, so an id with no match returns to the root
                // view.
                addAjaxButton(HtmlIcons.Home24, "ajaxActionTilePack", "action", "show", "tilePackId", "");
                addAjaxButton(HtmlIcons.Refresh24, "ajaxSyncPacks");

                addNewLine();

                // The map pack can be null, and then the page ends after the two buttons with no
                // tables.
                final IStdElemntMapPack mapPack = getMapPack();
                if (mapPack == null) {
                    return getHtmlResponse();
                }

                addH3("Map Pack");
                addTable_MapPackSummary(mapPack);

                if (mTilePack == null) {
                    addH3("Root");
                    addTable_TilePacks(mapPack.getTopTilePacks(), mapPack);
                    addH3("Active");
                    addTable_TilePacks(StdElemntMapUtils.getElemntActiveTilePacks(mapPack), mapPack);
                } else {
                    addH3(mTilePack.getName());
                    // Wraps the one pack in a singleton set so the same table method renders it.
                    addTable_TilePacks(Collections.singleton(mTilePack), mapPack);
                    addH3("Children");
                    addTable_TilePacks(mTilePack.getChildren(), mapPack);
                }

                return getHtmlResponse();
        }
    }

    private void addTable_MapPackSummary(IStdElemntMapPack mapPack) {
        final int mapPackVersion = mapPack.getVersion();
        final Long availSpace = mapPack.getElemntAvailableSize();
        final int syncState = mapPack.getElemntSyncState();
        final boolean upgrade = mapPack.isElemntMapUpgradeRequired();

        startTable();
        {
            startTableRow();
            addTableCellToRow("MapPack Version");
            addTableCellToRow(mapPackVersion);
            endTableRow();

            startTableRow();
            addTableCellToRow("Available Map Space");
            addTableCellToRow(availSpace != null ? ToString.bytes(availSpace) : "?");
            endTableRow();

            startTableRow();
            addTableCellToRow("Sync State");
            addTableCellToRow(CruxCodecBtleBoltCfg.CruxBoltMapTilePackSyncState.toString(syncState));
            endTableRow();

            startTableRow();
            addTableCellToRow("Upgrade Required");
            addTableCellToRow(upgrade);
            endTableRow();
        }
        endTable();
    }

    private void startTable_TilePacks() {
        startTable("ID", "Name", "State", "Version", "TotalMb", "InstalledMb", "UpgradeMb", "More");
    }

    /**
     * Writes one row per pack with action buttons and sums the three sizes as it goes. An empty
     * set gives just the header row.
     */
    private void addTable_TilePacks(Set<IStdElemntMapTilePack> tilePacks, IStdElemntMapPack mapPack) {
        startTable_TilePacks();
        {
            long totalSize = 0;
            long totalInstalledSize = 0;
            long totalUpgradeSize = 0;

            for (IStdElemntMapTilePack tilePack : tilePacks) {
                startTableRow();
                {
                    final CruxBoltTilePackStatus status = tilePack.getElemntTilePackStatus();
                    final long id = tilePack.getId();
                    String name = tilePack.getName();
                    final int version = tilePack.getVersion();
                    final int childCount = tilePack.getChildCount();
                    // A pack with children shows the count after its name; for example, "Europe"
                    // with 12 children shows as "Europe (12)".
                    if (childCount > 0) {
                        name += " (" + childCount + ")";
                    }

                    String state = "";
                    // A pack with no status from the ELEMNT gets an empty State cell.
                    if (status != null) {
                        final int internalState = status.getState();
                        state = CruxCodecBtleBoltCfg.CruxBoltMapTilePackState.toString(internalState);
                        // State 3 also shows the progress percentage
                        if (internalState == 3) {
                            state += (" " + status.getProgress() + "%");
                        }
                    }

                    final long tilePackSize = tilePack.getTotalSize();
                    // The installed size is computed with the flag set to true. The upgrade size
                    // is measured against the map pack's current version.
                    final long installedSize = StdElemntMapUtils.getElemntInstalledSize(tilePack, true);
                    final long upgradeSize = StdElemntMapUtils.getElemntUpgradeSize(tilePack, mapPack.getVersion());

                    totalSize += tilePackSize;
                    totalInstalledSize += installedSize;
                    totalUpgradeSize += upgradeSize;

                    addTableCellToRow(id);
                    addTableCellToRow(name);
                    addTableCellToRow(state);
                    addTableCellToRow(version);
                    addTableCellToRow(ToString.bytes(tilePackSize));
                    addTableCellToRow(ToString.bytes(installedSize));
                    addTableCellToRow(ToString.bytes(upgradeSize));

                    startTableCellInRow();
                    {
                        addAjaxButton(HtmlIcons.Info24, "ajaxActionTilePack", "action", "show", "tilePackId", "" + id);
                        addAjaxButton(HtmlIcons.Download24, "ajaxActionTilePack", "action", "download", "tilePackId", "" + id);
                        addAjaxButton(HtmlIcons.Delete24, "ajaxActionTilePack", "action", "delete", "tilePackId", "" + id);
                    }
                    endTableCellInRow();
                }
                endTableRow();
            }

            // The TOTAL row appears only for two or more packs. With one pack it would repeat that
            // row.
            if (tilePacks.size() > 1) {
                startTableRow();
                {
                    addTableCellToRow("");
                    addTableCellToRow("TOTAL");
                    addTableCellToRow("");
                    addTableCellToRow("");
                    addTableCellToRow(ToString.bytes(totalSize));
                    addTableCellToRow(ToString.bytes(totalInstalledSize));
                    addTableCellToRow(ToString.bytes(totalUpgradeSize));
                    addTableCellToRow("");
                }
                endTableRow();
            }
        }
        endTable();
    }

    /**
     * Resolves the id against the current map pack. tilePack stays null if there is no map pack or
     * no pack matches.
     */
    private NanoHTTPD.Response ajaxActionTilePack(NanoHTTPD.IHTTPSession session) {
        final StdBoltCfgProcessor boltCfgProcessor = getProcessor();

        if (boltCfgProcessor == null) {
            return getAjaxResponse("No processor");
        }

        final String action = getParam(session, "action");
        // A missing tilePackId is read as 0.
        final int tilePackId = getParamInt(session, "tilePackId", 0);

        IStdElemntMapTilePack tilePack = null;

        final IStdElemntMapPack mapPack = getMapPack();
        if (mapPack != null) {
            tilePack = mapPack.getTilePack(tilePackId);
        }

        switch (action) {
            case "show":
                // Stores the lookup result even when it is null, which switches the page back to
                // the root view on its next load.
                mTilePack = tilePack;
                return getAjaxResponse(null);

            case "download":
                if (tilePack != null) {
                    // For a folder, the processor is sent an upgrade of every tile pack under it.
                    // For a single pack, only that pack is downloaded.
                    if (tilePack.isFolder()) {
                        boltCfgProcessor.sendUpgradeMapTilePack(tilePackId);
                        return getAjaxResponse("Upgrading all tile packs under " + tilePack.getName());
                    } else {
                        boltCfgProcessor.sendDownloadMapTilePack(tilePackId);
                        return getAjaxResponse("Installing " + tilePack.getName());
                    }
                } else {
                    return getAjaxResponse("No tilePack " + tilePackId);
                }

            case "delete":
                if (tilePack != null) {
                    boltCfgProcessor.sendDeleteMapTilePack(tilePackId);
                    return getAjaxResponse("Deleting " + tilePack.getName());
                } else {
                    return getAjaxResponse("No tilePack " + tilePackId);
                }

            default:
                return getAjaxResponse("Bad action " + action);
        }
    }

    /**
     * Returns the same reply text whether or not a processor was found to start the sync.
     */
    private NanoHTTPD.Response ajaxSyncPacks() {
        final StdBoltCfgProcessor boltCfgProcessor = getProcessor();

        if (boltCfgProcessor != null) {
            boltCfgProcessor.checkStartMapTilePackSync();
        }

        return getAjaxResponse("Fetching map data from ELEMNT");
    }

    private IStdElemntMapPack getMapPack() {
        final StdBoltCfgProcessor boltCfgProcessor = getProcessor();

        return (boltCfgProcessor != null) ? boltCfgProcessor.getMapPack() : null;
    }

    /**
     * Looks the ELEMNT up by the selected token on every call, so the page and each Ajax action
     * follow the current selection.
     */
    private StdBoltCfgProcessor getProcessor() {
        final StdSensorElemnt bolt = StdSensorManager.get().getElemnt(getSelectedElemntAppToken());
        return (bolt != null) ? bolt.getProcessor(StdBoltCfgProcessor.class) : null;
    }

}
