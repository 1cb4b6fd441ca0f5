/*
 * Drives firmware upgrade and rollback through the API with a camera plugged in. It checks the
 * order of the callbacks and the firmware version seen after reopening. It also checks the failure
 * messages for a missing folder, an empty folder, a refused rollback and an unplugged camera. A
 * Recorder collects the callbacks while the test thread drives the main looper until a final step
 * appears.
 */
package com.garvano.usblite.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvano.usblite.callback.IRollBackListener;
import com.garvano.usblite.callback.IUpdateListener;
import com.garvano.usblite.stub.ShadowNativeGarvanoSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Upgrade and rollback wait fixed times (15 s after the transfer, 30 s of rollback, 2 s polls).
 */
public class FirmwareTest extends CameraTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records what an upgrade or a rollback reports, a repeated progress once.
     */
    private static class Recorder implements IUpdateListener, IRollBackListener {
        /**
         * Callbacks come from the upgrade or rollback thread while the test thread reads them,
         * hence the copy-on-write list.
         */
        final List<String> steps = new CopyOnWriteArrayList<>();

        private void add(String step) {
            // Only a step equal to the last one is skipped, so repeated progress reports collapse
            // into one entry and steps compare exactly with [start, progress, success].
            if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(step)) {
                steps.add(step);
            }
        }

        /**
         * Waits for the last step; the thread then clears its busy flag.
         */
        String await(long timeoutMillis) throws InterruptedException {
            // An ending is any failure, success or timeout step; every other step keeps the looper
            // running.
            boolean ended = idleUntil(() -> steps.stream().anyMatch(s -> s.startsWith("fail") || s.endsWith("success")
                    || s.endsWith("timeout")), timeoutMillis);
            assertTrue(steps.toString(), ended);
            Thread.sleep(50);
            return steps.get(steps.size() - 1);
        }

        /**
         * Upgrade and rollback callbacks map to the same step names, so one Recorder serves
         * either.
         */
        public void onUpdateFail(String message) {
            add("fail:" + message);
        }

        public void onUpdateStart() {
            add("start");
        }

        public void onUpdateProgress(int progress) {
            add("progress");
        }

        public void onUpdateTimeout() {
            add("timeout");
        }

        public void onUpdateSuccess() {
            add("success");
        }

        public void onRollBackFail(String message) {
            add("fail:" + message);
        }

        public void onRollBackStart() {
            add("start");
        }

        public void onRollBackProgress(int progress) {
            add("progress");
        }

        public void onRollBackTimeout() {
            add("timeout");
        }

        public void onRollBackSuccess() {
            add("success");
        }
    }

    /**
     * Writes a 4096-byte zeroed update.tar.gz into a new fw folder; newFolder rejects a name that
     * already exists, so call this once per test.
     */
    private String packageDir() throws Exception {
        File dir = folder.newFolder("fw");
        Files.write(new File(dir, "update.tar.gz").toPath(), new byte[4096]);
        return dir.getPath();
    }

    @Test
    public void upgradeWhileOpenInstallsNewFirmware() throws Exception {
        openGranted();
        Recorder recorder = new Recorder();

        assertEquals(0, api.startUpgrade(packageDir(), recorder));
        // 40 s of real time covers the 15 s post-transfer wait because the looper clock runs
        // faster.
        assertEquals("success", recorder.await(40000));
        assertEquals(List.of("start", "progress", "success"), recorder.steps);

        // A finished upgrade leaves the API closed, so the new version shows only after reopening.
        assertEquals("相机未open，无法获知固件版本号!", api.getCameraFwVersion());
        api.open(activity, listener);
        assertEquals("AU900-FW-1.2.1", api.getCameraFwVersion());
    }

    @Test
    public void upgradeWhileClosedThenRollBack() throws Exception {
        openGranted();
        api.close();
        Recorder upgrade = new Recorder();
        // Upgrading also works after close, while the camera is still plugged in.
        api.startUpgrade(packageDir(), upgrade);
        assertEquals("success", upgrade.await(40000));

        api.open(activity, listener);
        assertEquals("AU900-FW-1.2.1", api.getCameraFwVersion());
        Recorder rollBack = new Recorder();
        assertEquals(0, api.rollBack(rollBack));
        assertEquals("success", rollBack.await(30000));
        assertEquals(List.of("start", "progress", "success"), rollBack.steps);

        // Rollback also leaves the API closed; after reopening, the version is back to 1.2.0.
        api.open(activity, listener);
        assertEquals("AU900-FW-1.2.0", api.getCameraFwVersion());
    }

    @Test
    public void upgradeAndRollBackFailures() throws Exception {
        Recorder recorder = new Recorder();
        // Before any open, a folder that does not exist fails with the missing-file message.
        api.startUpgrade(new File(folder.getRoot(), "missing").getPath(), recorder);
        assertEquals("fail:指定更新文件不存在!", recorder.await(2000));

        openGranted();
        recorder = new Recorder();
        api.startUpgrade(folder.newFolder("empty").getPath(), recorder);
        // An empty folder fails with ERR_PACKAGE appended to the message.
        assertEquals("fail:startUpgrade升级失败，错误码:" + ShadowNativeGarvanoSdk.ERR_PACKAGE, recorder.await(2000));

        recorder = new Recorder();
        api.rollBack(recorder);
        // Rollback here fails with ERR_NO_ROLLBACK appended to the message.
        assertEquals("fail:Rollback回滚失败，错误码:" + ShadowNativeGarvanoSdk.ERR_NO_ROLLBACK, recorder.await(2000));

        api.close();
        ShadowNativeGarvanoSdk.unplug();
        // The unplug is processed on the main looper, so the API learns of it before the next
        // upgrade.
        idleMain();
        recorder = new Recorder();
        api.startUpgrade(folder.getRoot().getPath(), recorder);
        assertEquals("fail:相机未连接!", recorder.await(2000));
    }
}
