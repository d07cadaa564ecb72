package app.player;

public final class StopAndRecycleThread extends Thread {
    public final PlayerManager manager;
    public final AudioPlayer player;
    
    public StopAndRecycleThread(PlayerManager owner, AudioPlayer target) {
        super();
        manager = owner;
        player = target;
    }
    
    @Override
    public final void run() {
        final PlayerManager playerManager = manager;
        try {
            // The delay shrinks as speed grows, with a 200 ms floor. Speed 1.0 gives 300 ms; speed
            // 2.0 gives 150 ms, which is raised to 200.
            int delay = (int) (300.0f / playerManager.rate);
            if (delay < 200) {
                delay = 200;
            }
            Thread.currentThread().sleep(delay);
        } catch (InterruptedException e) {
        }
        // Runs even when the sleep is interrupted, so the player is always stopped before it is
        // pooled.
        player.stop();
        playerManager.idlePlayers.add(player);
    }
}
