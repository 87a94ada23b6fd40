// Says that the page's script was served too.
window.addEventListener("load", () => {
  document.getElementById("status").textContent += " Script loaded.";
});
