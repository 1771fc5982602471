// Media control of the browser's pages (AdController). CarViewWebMedia.getState() is
// "blocked" (the browser is off: no media may play), "voice" (voice input: playing media pauses),
// "resume" (media paused here plays again) or "active". A new getPauseGeneration() forgets the
// media paused before.
(function () {
  var bridge = window.CarViewWebMedia;
  if (!bridge) return;
  var state = bridge.getState();
  var generation = bridge.getPauseGeneration();
  if (window.__carViewMediaGeneration !== generation) {
    window.__carViewMediaGeneration = generation;
    window.__carViewMediaPaused = [];
  }
  var paused = window.__carViewMediaPaused;
  document.querySelectorAll('video,audio').forEach(function (media) {
    if ((state === 'blocked' || state === 'voice') && !media.paused) {
      media.pause();
      if (paused.indexOf(media) < 0) paused.push(media);
    } else if (state === 'resume' && paused.indexOf(media) >= 0) {
      var p = media.play();
      if (p && p.catch) p.catch(function () {});
    }
  });
  if (state === 'resume') window.__carViewMediaPaused = [];
  if (!window.__carViewMediaGuard) {
    window.__carViewMediaGuard = true;
    document.addEventListener('play', function (event) {
      var b = window.CarViewWebMedia;
      if (b && b.getState() === 'blocked') event.target.pause();
    }, true);
  }
})();
