window.gameBase = true;
